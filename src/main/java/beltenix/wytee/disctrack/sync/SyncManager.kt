/*
 * Refreshes release data for one user's library artists and registers a six-hourly background
 * check. syncNow runs under a mutex. It first checks the network, that the stored user id still
 * matches the caller, and the app's auth state. It then walks the library, skipping artists
 * refreshed within STALE_MS unless forced, and counts refreshes and failures. Afterwards it stores
 * the start time as the last check and posts a notice if anything failed. It throws only when
 * nothing was refreshed. schedulePeriodic hands SyncWorker to WorkManager.
 */
package beltenix.wytee.disctrack.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.data.UserPreferences
import beltenix.wytee.disctrack.data.local.DiscTrackDatabase
import beltenix.wytee.disctrack.spotify.SpotifyException

/** Refreshes each followed artist's releases and schedules the periodic release check. */
class SyncManager(
    private val context: Context,
    private val db: DiscTrackDatabase,
    private val prefs: UserPreferences
) {
    /**
     * Serialises syncNow calls, so a second caller suspends until the running pass finishes
     * instead of refreshing the same library concurrently.
     */
    private val mutex = Mutex()

    /** Refresh every library artist whose metadata is older than [STALE_MS]; force = true
     *  refreshes all of them. The check time is recorded before any failure is reported. */
    suspend fun syncNow(user: String, hasNetwork: Boolean = true, force: Boolean = false) {
        mutex.withLock {
            val app = context.applicationContext as DiscTrackApp
            if (!hasNetwork || !isOnline()) throw IOException("You are offline, but your saved library still works.")
            if (prefs.userId.first() != user) throw IllegalStateException("The account changed, please try again.")
            if (!app.auth.authed.value) throw IOException("Connect Spotify in Settings to check for new music. Your saved library is still available.")
            val nowStart = System.currentTimeMillis()
            var failures = 0
            var refreshed = 0
            for (a in db.userArtistDao().getLibrary(user)) {
                // Rechecked for every artist because the loop suspends on database and network
                // calls. A switch mid-pass aborts without recording the check time.
                if (prefs.userId.first() != user) throw IllegalStateException("The account changed, please try again.")
                if (!force) {
                    // A missing catalogue row or a failed read yields 0, so that artist counts as
                    // stale. Example: an update 23 hours before nowStart gives 82,800,000 <
                    // 86,400,000 and is skipped, while 25 hours gives 90,000,000 and is refreshed.
                    val last = try {
                        db.catalogDao().artist(a.spotifyArtistId)?.metadataUpdatedAt ?: 0L
                    } catch (_: Exception) {
                        0L
                    }
                    if (nowStart - last < STALE_MS) continue   // fresh enough, skip the network call
                }
                try {
                    app.repo.refreshArtist(user, a.spotifyArtistId)
                    refreshed++
                } catch (e: CancellationException) {
                    throw e
                } catch (e: IOException) {
                    throw IOException("You are offline, but your saved library still works.")
                } catch (e: SpotifyException) {
                    failures++
                    // Rate limited: stop the pass here.
                    if (e.code == 429) break
                } catch (_: Exception) {
                    failures++
                }
            }
            // Reached after a 429 break or partial failures too. Only the throws above leave the
            // previous check time in place.
            prefs.set(UserPreferences.LAST_RELEASE_CHECK, nowStart)
            if (failures > 0) notifyCheckFailed()
            // Partial success returns normally: 3 refreshed and 2 failed only notifies, while 0
            // refreshed and 2 failed also throws.
            if (failures > 0 && refreshed == 0) {
                throw RuntimeException("Some artists could not be refreshed, please try again later.")
            }
        }
    }

    /**
     * False without an active network or internet capability. An exception while reading
     * connectivity counts as online, leaving the refresh calls to decide.
     */
    private fun isOnline(): Boolean = try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val n = cm.activeNetwork ?: return false
        cm.getNetworkCapabilities(n)?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    } catch (_: Exception) { true }

    // One generic notice when a check had failures. Honours the new-release notification
    // opt-in and does not say which artists could not be checked.
    private suspend fun notifyCheckFailed() {
        try {
            if (!prefs.notificationEnabled(UserPreferences.NOTIF_NEW).first()) return
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second channel, so
                // repeating this for each notice is allowed.
                val ch = NotificationChannel("disctrack-sync", "DiscTrack updates", NotificationManager.IMPORTANCE_DEFAULT)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(ch)
            }
            val n = NotificationCompat.Builder(context, "disctrack-sync")
                .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
                .setContentTitle("Release check didn't finish")
                .setContentText("Some artists were skipped, your library is fine.")
                .setAutoCancel(true)
                .build()
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(1002, n)
        } catch (e: SecurityException) { // POST_NOTIFICATIONS not granted on API 33+
        } catch (e: Exception) { }
    }

    /** Background sync every 6 hours, only when connected. */
    fun schedulePeriodic() {
        // Backoff applies only when SyncWorker asks for a retry: waits start at 30 seconds and
        // grow exponentially.
        val req = PeriodicWorkRequest.Builder(SyncWorker::class.java, 6, TimeUnit.HOURS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // The unique name with UPDATE keeps a single periodic job across repeated calls, updating
        // its definition instead of enqueuing duplicates.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "disctrack-release-check", ExistingPeriodicWorkPolicy.UPDATE, req
        )
    }

    companion object { const val STALE_MS = 86_400_000L } // 1 day
}
