/*
 * Turns each Preferences value into a Me or null and passes it to the wrapped collector.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MeFlowMapCollector(
    private val collector: FlowCollector<Me?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val n = value[Session.K_NAME]
        val e = value[Session.K_EMAIL]
        val me = if (n != null && e != null) {
            // An absent role becomes "USER", while an absent name or email yields null.
            Me(n, e, value[Session.K_ROLE] ?: "USER")
        } else {
            null
        }
        collector.emit(me)
    }
}
