/*
 * Emits the repo's stats for each upstream string, in arrival order.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector

import beltenix.wytee.disctrack.data.LibraryStats

class StatsMapCollector(
    private val downstream: FlowCollector<LibraryStats>,
    private val viewModel: LibraryViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Upstream waits until this lookup and emit both return.
        downstream.emit(viewModel.repo.stats(value))
    }
}
