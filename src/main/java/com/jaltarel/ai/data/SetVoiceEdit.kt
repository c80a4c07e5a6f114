/*
 * Returns an edit block storing the chosen voice string under K_VOICE.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setVoiceEdit(voice: String): suspend MutablePreferences.() -> Unit = { this[Session.K_VOICE] = voice }
