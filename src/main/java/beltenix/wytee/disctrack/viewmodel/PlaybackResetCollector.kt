/*
 * Clears viewModel.playback to null on every emitted string, whatever its value.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackResetCollector(
    private val viewModel: LibraryViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel.playback.value = null
    }
}
