/*
 * Edit that stores the given id under Session.K_GUEST, replacing any value already there.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal class GuestIdEdit(
    private val id: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[Session.K_GUEST] = id
    }
}
