/*
 * Maps every upstream set, empty or not, to the fixed user string and ignores the set's contents.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class ChangesMapCollector(
    private val downstream: FlowCollector<String>,
    private val user: String
) : FlowCollector<Set<*>> {
    override suspend fun emit(value: Set<*>) {
        downstream.emit(user)
    }
}
