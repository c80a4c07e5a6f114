/*
 * Returns an edit block that overwrites the stored FCM token with the given value.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setFcmTokenEdit(token: String): suspend MutablePreferences.() -> Unit = { this[Session.K_FCM] = token }
