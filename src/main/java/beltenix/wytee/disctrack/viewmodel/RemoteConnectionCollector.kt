/*
 * Collects remote connection states and emits, for each one, whether it is
 * RemoteConnection.Connected, so consumers see a plain up/down signal.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.spotify.RemoteConnection

internal class RemoteConnectionCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<RemoteConnection> {
    override suspend fun emit(value: RemoteConnection) {
        // Every state other than Connected maps to false.
        collector.emit(value is RemoteConnection.Connected)
    }
}
