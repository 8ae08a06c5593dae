/*
 * Maps a flow of strings to LibraryStats from the view model's repo, once per string.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import beltenix.wytee.disctrack.data.LibraryStats

class StatsFlow(
    private val source: Flow<String>,
    private val viewModel: LibraryViewModel,
) : Flow<LibraryStats> {
    override suspend fun collect(collector: FlowCollector<LibraryStats>) {
        // Every collect subscribes to source again.
        source.collect(StatsMapCollector(collector, viewModel))
    }
}
