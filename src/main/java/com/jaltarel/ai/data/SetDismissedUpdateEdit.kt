/*
 * Returns an edit block storing the dismissed update code as text, e.g. 7 becomes "7".
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setDismissedUpdateEdit(code: Int): suspend MutablePreferences.() -> Unit =
    { this[Session.K_DISMISSED_UPDATE] = code.toString() }
