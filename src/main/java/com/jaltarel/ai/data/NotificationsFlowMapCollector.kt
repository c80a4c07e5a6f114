/*
 * Passes each Preferences value on to a Boolean collector as its Session.K_NOTIF entry, which
 * reads as true when absent.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationsFlowMapCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[Session.K_NOTIF] ?: true)
    }
}
