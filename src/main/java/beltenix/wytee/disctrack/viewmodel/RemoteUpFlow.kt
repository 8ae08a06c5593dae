package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.spotify.RemoteConnection

// Maps the remote connection state to whether the remote is up.
internal class RemoteUpFlow(
    private val flow: Flow<RemoteConnection>,
) : Flow<Boolean> {
    /**
     * Each collect starts a new collection of the source, and repeated equal states emit repeated
     * booleans.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(RemoteConnectionCollector(collector))
    }
}
