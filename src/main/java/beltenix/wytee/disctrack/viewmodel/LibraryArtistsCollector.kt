/*
 * Turns each query string it receives into that query's library artist list via
 * viewModel.repo.library and emits the list downstream.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.data.LibraryArtist

internal class LibraryArtistsCollector(
    private val collector: FlowCollector<List<LibraryArtist>>,
    private val viewModel: LibraryViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        collector.emit(viewModel.repo.library(value))
    }
}
