/*
 * Returns an edit block storing the theme mode string that ThemeModeFlow reads back.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setThemeModeEdit(mode: String): suspend MutablePreferences.() -> Unit = { this[Session.K_THEME] = mode }
