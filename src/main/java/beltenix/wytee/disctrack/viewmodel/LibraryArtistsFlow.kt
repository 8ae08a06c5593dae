/*
 * Adapts a flow of query strings into a flow of library artist lists, doing each lookup during
 * collection through LibraryArtistsCollector.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.data.LibraryArtist

// Loads the library artists for each emitted query.
internal class LibraryArtistsFlow(
    private val flow: Flow<String>,
    private val viewModel: LibraryViewModel,
) : Flow<List<LibraryArtist>> {
    override suspend fun collect(collector: FlowCollector<List<LibraryArtist>>) {
        // Each collect subscribes to the query flow anew.
        flow.collect(LibraryArtistsCollector(collector, viewModel))
    }
}
