package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.spotify.RemoteConnection

internal class RemoteConnectionCollector<T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every state other than Connected maps to false.
        collector.emit(value is RemoteConnection.Connected)
    }
}
