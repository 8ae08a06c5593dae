/*
 * Adds track under artistId for the current userId through the repository and hands the returned
 * String? to onMsg.
 */
package beltenix.wytee.disctrack.viewmodel

import beltenix.wytee.disctrack.domain.model.SearchedTrack

internal class AddTrackAction(
    private val onMsg: (String?) -> Unit,
    private val viewModel: LibraryViewModel,
    private val artistId: String,
    private val track: SearchedTrack
) {

    suspend operator fun invoke() {
        onMsg(viewModel.repo.addTrack(viewModel.userId.value, artistId, track))
    }
}
