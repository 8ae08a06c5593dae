/*
 * Turns each string from the source flow into the repo's outstanding new releases for it, via
 * NewReleasesMapCollector.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import beltenix.wytee.disctrack.data.local.NewReleaseEventEntity

class NewReleasesFlow(
    private val source: Flow<String>,
    private val viewModel: LibraryViewModel,
) : Flow<List<NewReleaseEventEntity>> {
    override suspend fun collect(collector: FlowCollector<List<NewReleaseEventEntity>>) {
        // Each collect subscribes to source anew, and nothing is looked up until then.
        source.collect(NewReleasesMapCollector(collector, viewModel))
    }
}
