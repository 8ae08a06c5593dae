/*
 * Sends one list downstream for each upstream string, in arrival order.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector

import beltenix.wytee.disctrack.data.local.NewReleaseEventEntity

class NewReleasesMapCollector(
    private val downstream: FlowCollector<List<NewReleaseEventEntity>>,
    private val viewModel: LibraryViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Upstream stays suspended until both the repo lookup and the downstream emit return.
        downstream.emit(viewModel.repo.outstandingNewReleases(value))
    }
}
