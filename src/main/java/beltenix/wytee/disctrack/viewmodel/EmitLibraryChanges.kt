package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

// Re-emits the query whenever one of the library tables changes.
internal suspend fun LibraryViewModel.emitLibraryChanges(
    collector: FlowCollector<String>,
    query: String,
) {
    // Each change to these tables re-emits the same query, so downstream reloads the library for
    // it.
    collector.emitAll(
        discApp.db.invalidationTracker
            .createFlow("user_artists", "artists", "new_release_events")
            .map { query },
    )
}
