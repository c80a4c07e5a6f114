/*
 * Builds one edit block that writes token, role, name and email together, so applying it stores
 * all four at once.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setAuthEdit(
    token: String,
    role: String,
    fullName: String,
    email: String,
): suspend MutablePreferences.() -> Unit = {
    this[Session.K_TOKEN] = token
    this[Session.K_ROLE] = role
    this[Session.K_NAME] = fullName
    this[Session.K_EMAIL] = email
}
