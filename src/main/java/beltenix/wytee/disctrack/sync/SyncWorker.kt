package beltenix.wytee.disctrack.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import beltenix.wytee.disctrack.DiscTrackApp

/** Runs a sync for the signed-in user; on failure retries while fewer than four attempts have run. */
class SyncWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val app = applicationContext as DiscTrackApp
        return try {
            // Signed out counts as success, so no retry is scheduled.
            if (!app.auth.authed.value) return Result.success() // not signed in -> nothing to sync
            app.sync.syncNow(app.prefs.userId.first())
            Result.success()
        } catch (e: CancellationException) {
            // Rethrown so cancellation stops the worker instead of being counted as a failed sync
            // and retried.
            throw e
        } catch (e: Exception) {
            // runAttemptCount starts at 0, so attempts 0 to 3 ask for a retry and the fifth
            // failure gives up.
            if (runAttemptCount < 4) Result.retry() else Result.failure()
        }
    }
}
