/*
 * Reads K_THEME from each preferences snapshot and emits it, one value per upstream emission, even
 * when the mode is unchanged.
 */
package com.jaltarel.ai.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Stream the selected theme mode (defaults to "dark") for the given [source]. */
class ThemeModeFlow(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(Collector(collector))
    }

    /**
     * Emits straight into the downstream collector, so a slow collector also suspends upstream
     * preferences collection.
     */
    private class Collector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(value[Session.K_THEME] ?: "dark")
        }
    }
}
