/*
 * Reacts to each emitted Boolean: refreshMode always runs first, then appRemoteManager connects on
 * true and disconnects on false.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedCollector(
    private val viewModel: LibraryViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.discApp.hybrid.refreshMode()
        if (value) viewModel.discApp.appRemoteManager.connect() else viewModel.discApp.appRemoteManager.disconnect()

    }
}
