package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.data.LibraryArtist

internal class LibraryArtistsCollector<T>(
    private val collector: FlowCollector<List<LibraryArtist>>,
    private val viewModel: LibraryViewModel,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException if the value is not a String. LibraryArtistsFlow only passes
        // Strings.
        val q = value as String
        collector.emit(viewModel.repo.library(q))
    }
}
