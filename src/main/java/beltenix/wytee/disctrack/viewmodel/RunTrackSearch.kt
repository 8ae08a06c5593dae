package beltenix.wytee.disctrack.viewmodel

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import beltenix.wytee.disctrack.domain.model.SearchedTrack

// Searches tracks for the query, optionally limited to one artist.
internal suspend fun LibraryViewModel.runTrackSearch(
    q: String,
    artistId: String?,
    onResult: (List<SearchedTrack>) -> Unit,
) {
    // Clear the previous results before searching.
    onResult(emptyList())
    // The spinner only turns on for a non-blank query.
    trackSearching.value = q.isNotBlank()
    try {
        if (q.isNotBlank()) {
            delay(350) // debounce: don't fire a request per keystroke
            onResult(repo.searchTracks(q.trim(), artistId))
        }
    } catch (e: CancellationException) {
        // Rethrow cancellation so that a search cancelled by a newer query ends quietly and is not
        // passed to report as an error.
        throw e
    } catch (e: Exception) {
        report(e)
    } finally {
        // Also runs for blank searches, so the spinner never stays on. A search cancelled by a newer
        // one leaves the spinner to it.
        if (currentCoroutineContext().isActive) trackSearching.value = false
    }
}
