/*
 * Maps each Preferences snapshot from the source flow to the notifications flag, one Boolean per
 * snapshot, re-collecting the source for every collector.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationsFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(Collector(collector))
    }

    private class Collector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing K_NOTIF entry yields true, so notifications default to enabled.
            collector.emit(value[Session.K_NOTIF] ?: true)
        }
    }
}
