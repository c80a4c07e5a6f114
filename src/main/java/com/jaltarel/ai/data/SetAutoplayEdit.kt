/*
 * Returns a preferences edit block storing the autoplay flag under K_AUTOPLAY.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setAutoplayEdit(v: Boolean): suspend MutablePreferences.() -> Unit = { this[Session.K_AUTOPLAY] = v }
