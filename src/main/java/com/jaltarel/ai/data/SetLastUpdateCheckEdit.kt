/*
 * Returns an edit block recording the last update check time, in milliseconds, under
 * K_LAST_UPDATE_CHECK.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setLastUpdateCheckEdit(ms: Long): suspend MutablePreferences.() -> Unit =
    { this[Session.K_LAST_UPDATE_CHECK] = ms }
