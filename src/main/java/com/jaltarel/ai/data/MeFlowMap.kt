/*
 * Maps each upstream Preferences snapshot to a Me or to null, with one emission for each snapshot.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MeFlowMap(
    private val upstream: Flow<Preferences>,
) : Flow<Me?> {
    override suspend fun collect(collector: FlowCollector<Me?>) {
        upstream.collect(FlowCollector<Preferences> { prefs ->
            val n = prefs[Session.K_NAME]
            val e = prefs[Session.K_EMAIL]
            // Both name and email are required: a stored name with no email emits null.
            val me = if (n != null && e != null) {
                // Role defaults to "USER" when unset.
                Me(n, e, prefs[Session.K_ROLE] ?: "USER")
            } else {
                null
            }
            collector.emit(me)
        })
    }
}
