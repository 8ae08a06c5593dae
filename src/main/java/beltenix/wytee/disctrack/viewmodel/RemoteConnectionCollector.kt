package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.spotify.RemoteConnection

private class RemoteConnectionCollector<T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every state other than Up maps to false.
        collector.emit(value is RemoteConnection.Up)
    }
}
