/*
 * Turns a flow of sets into a flow that repeats user, with one emission for each upstream set.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChangesMapFlow(
    private val upstream: Flow<Set<*>>,
    private val user: String
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts a fresh upstream collection, so this flow stays cold.
        upstream.collect(
            ChangesMapCollector(
                downstream = collector,
                user = user
            )
        )
    }
}
