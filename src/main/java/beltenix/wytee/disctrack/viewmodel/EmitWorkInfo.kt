package beltenix.wytee.disctrack.viewmodel

import android.app.Application
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Emits the work info of the given work request, or a single null when there is none.
internal suspend fun LibraryViewModel.emitWorkInfo(
    collector: FlowCollector<WorkInfo?>,
    uuid: UUID?,
) {
    // A null id still emits one null, so collectors get a value meaning "no work" instead of
    // waiting.
    val flow = if (uuid == null) {
        flowOf(null)
    } else {
        WorkManager.getInstance(getApplication<Application>())
            .getWorkInfoByIdFlow(uuid)
    }
    // Suspends for as long as the chosen flow keeps emitting.
    collector.emitAll(flow)
}
