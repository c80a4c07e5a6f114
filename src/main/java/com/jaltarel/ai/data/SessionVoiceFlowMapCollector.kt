/*
 * Emits the stored Session.K_VOICE value for each Preferences snapshot, and emits "sama" when the
 * key is absent.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SessionVoiceFlowMapCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[Session.K_VOICE] ?: "sama")
    }
}
