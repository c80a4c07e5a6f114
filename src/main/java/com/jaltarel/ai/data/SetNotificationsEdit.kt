/*
 * Returns an edit block storing the flag NotificationsFlow reads, where absence means enabled.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setNotificationsEdit(v: Boolean): suspend MutablePreferences.() -> Unit = { this[Session.K_NOTIF] = v }
