/*
 * Edit that removes four Session entries in place; removing a key that is already absent leaves
 * the preferences unchanged, so repeated calls do no harm.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal object ClearAuthEdit : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.remove(Session.K_TOKEN)
        preferences.remove(Session.K_ROLE)
        preferences.remove(Session.K_NAME)
        preferences.remove(Session.K_EMAIL)
    }
}
