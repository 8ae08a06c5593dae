/*
 * Runs one artist search for query: it clears old results, sets the searching flag, waits 350 ms,
 * then passes the repository's matches to onResult.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import beltenix.wytee.disctrack.domain.model.Artist
import kotlin.coroutines.cancellation.CancellationException

internal class SearchAction(
    private val onResult: (List<Pair<Artist, String?>>) -> Unit,
    private val viewModel: LibraryViewModel,
    private val query: String
) {

    suspend operator fun invoke() {
        onResult(emptyList())
        // A blank query such as "   " sets searching to false and skips both the delay and the
        // repository call.
        viewModel.searching.value = query.isNotBlank()
        try {
            if (query.isNotBlank()) {
                // debounce typing before hitting the repository
                delay(350)
                val found = viewModel.repo.searchArtists(query.trim(), viewModel.userId.value)
                onResult(found)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            viewModel.report(e)
        } finally {
            // A cancelled search leaves searching unchanged.
            if (currentCoroutineContext().isActive) viewModel.searching.value = false
        }
    }
}
