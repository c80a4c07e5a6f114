/*
 * Exposes a Preferences flow as a flow of voice strings by wrapping each downstream collector in
 * SessionVoiceFlowMapCollector.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SessionVoiceFlowMap(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(SessionVoiceFlowMapCollector(collector))
    }
}
