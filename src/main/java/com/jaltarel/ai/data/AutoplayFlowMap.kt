/*
 * Turns each upstream Preferences snapshot into a Boolean, so collectors get one value for each
 * upstream emission.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AutoplayFlowMap(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FlowCollector<Preferences> { prefs ->
            collector.emit(prefs[Session.K_AUTOPLAY] ?: true)
        })
    }
}
