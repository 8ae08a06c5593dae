/*
 * A WorkManager worker that, while the digest preference is on, gathers summary lines about new
 * releases, artists still being explored and long-idle explored artists, and posts them as one
 * notification. It then queues its own next run. scheduleSaturday starts the chain with REPLACE,
 * and doWork re-arms with APPEND_OR_REPLACE. Both go through enqueueNext, which cancels the unique
 * work when the digest is off and otherwise delays until the next Saturday at the stored time.
 * Per-artist timestamps kept in preferences stop a rediscovery line from repeating within 14 days.
 */
package beltenix.wytee.disctrack.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.MainActivity
import beltenix.wytee.disctrack.data.UserPreferences

/**
 * Weekly, opt-in digest: collates new-releases, "continue exploring" and
 * rediscovery lines into ONE notification, then re-arms itself for the next week.
 */
class DigestWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    /**
     * Failed data reads fall back to empty lists instead of failing the work, so a bad section is
     * simply left out and the run still ends in success and re-arms.
     */
    override suspend fun doWork(): Result {
        val app = applicationContext as DiscTrackApp
        // Defensive double-gate (re-arming already refuses when off).
        if (!app.prefs.digestEnabled.first()) return Result.success()
        val uid = app.prefs.userId.first()

        val lines = mutableListOf<String>()
        if (app.prefs.notificationEnabled(UserPreferences.NOTIF_NEW).first()) {
            val latest = try { app.repo.outstandingNewReleases(uid) } catch (e: Exception) { emptyList() }
            if (latest.isNotEmpty()) {
                // The first argument is the release count and the second is the number of distinct
                // artists among them, so 5 releases from 2 artists pass (5, 2).
                lines += DigestLines.newReleasesSummary(
                    latest.size, latest.map { it.spotifyArtistId }.toSet().size
                )
            }
        }
        if (app.prefs.notificationEnabled(UserPreferences.NOTIF_CONTINUE).first()) {
            val exploring = try {
                app.db.userArtistDao().getLibrary(uid).filter { it.status == "EXPLORING" && !it.isArchived }
            } catch (e: Exception) { emptyList() }
            // One artist reads "1 artist to keep exploring" and three read "3 artists to keep
            // exploring".
            if (exploring.isNotEmpty()) lines += "${exploring.size} " +
                (if (exploring.size == 1) "artist" else "artists") + " to keep exploring"

            // Inactive rediscovery: only after a two-week gap, ≤3 names, 14-day per-id dedup.
            val dayMs = 86_400_000L
            try {
                // Rediscovery reuses the exploring list, so it only runs when continue
                // notifications are on. take(3) picks candidates before the dedup check. If the
                // first three were all reminded recently, no rediscovery line is added even when
                // later artists qualify.
                exploring.filter {
                    // A firstExploredAt earlier than addedAt is clamped up to addedAt, so the
                    // two-week inactivity clock never starts before the artist was added.
                    val anchor = (it.firstExploredAt ?: it.addedAt).coerceAtLeast(it.addedAt)
                    // The comparison is strict. An anchor 15 days old gives 1,296,000,000 ms,
                    // which exceeds 1,209,600,000 ms and qualifies, while exactly 14 days does
                    // not.
                    System.currentTimeMillis() - anchor > 14 * dayMs
                }.take(3).forEach { ua ->
                    val key = longPreferencesKey("inactive_rem_${ua.spotifyArtistId}")
                    val last = app.prefs.longValue(key)
                    if (System.currentTimeMillis() - last > 14 * dayMs) {
                        val name = try {
                            app.db.catalogDao().artist(ua.spotifyArtistId)?.name
                        } catch (e: Exception) { null }
                        lines += "${name ?: ua.spotifyArtistId} is waiting, pick up where you left off"
                        // The timestamp is written before anything is posted, so an artist counts
                        // as reminded for 14 days even if the notification is later skipped.
                        app.prefs.set(key, System.currentTimeMillis())
                    }
                }
            } catch (e: Exception) {
                // Rediscovery is best-effort; keep whatever lines were collected.
            }
        }

        // When nothing was collected or the app's notifications are blocked, posting is skipped
        // but re-arming below still happens.
        if (lines.isNotEmpty() && NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()) {
            val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created on every run under the same fixed id.
                nm.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "DiscTrack digest", NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            // The fixed request code 0 with FLAG_UPDATE_CURRENT makes each week reuse and update
            // the same PendingIntent.
            val open = PendingIntent.getActivity(
                applicationContext, 0,
                Intent(applicationContext, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // The collapsed text joins the lines with bullets, and the expanded BigTextStyle shows
            // one line per item.
            val n = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("Your DiscTrack week")
                .setContentText(lines.joinToString(" • "))
                .setStyle(NotificationCompat.BigTextStyle().bigText(lines.joinToString("\n")))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            try {
                // The fixed NOTIF_ID makes a new digest replace last week's if it is still
                // showing.
                nm.notify(NOTIF_ID, n)
            } catch (e: SecurityException) {
                // Notification permission was revoked; skip this week's post.
            }
        }

        // Re-arm for next week.
        enqueueNext(applicationContext, app.prefs, ExistingWorkPolicy.APPEND_OR_REPLACE)
        return Result.success()
    }

    companion object {
        private const val CHANNEL_ID = "disctrack-digest"
        private const val NOTIF_ID = 1001
        private const val UNIQUE_NAME = "disctrack-digest"

        /** Schedules the next Saturday digest, replacing any pending one. */
        fun scheduleSaturday(context: Context) {
            // A fresh scope is launched per call and is not tied to any lifecycle, so callers do
            // not suspend while the preferences are read.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                val prefs = (context.applicationContext as DiscTrackApp).prefs
                // REPLACE drops a pending request so a changed time takes effect. Inside doWork,
                // APPEND_OR_REPLACE is used because REPLACE would cancel the still-running worker
                // itself.
                enqueueNext(context, prefs, ExistingWorkPolicy.REPLACE)
            }
        }

        private suspend fun enqueueNext(
            context: Context, prefs: UserPreferences, policy: ExistingWorkPolicy,
        ) {
            // Never arm while off; cancel any pending.
            if (!prefs.digestEnabled.first()) {
                WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_NAME)
                return
            }
            // The stored time is read as hour:minute. Missing or non-numeric parts default to 9
            // and 0, so "7:30" gives 07:30 and "x" gives 09:00.
            val time = prefs.digestTime.first().split(":")
            val now = Calendar.getInstance()
            val target = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
                set(Calendar.HOUR_OF_DAY, time.getOrNull(0)?.toIntOrNull() ?: 9)
                set(Calendar.MINUTE, time.getOrNull(1)?.toIntOrNull() ?: 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // Setting DAY_OF_WEEK stays within the current week. If that moment is now or
                // past, a week is added, so Saturday 10:00 with a 09:00 setting targets the
                // following Saturday at 09:00.
                if (!after(now)) add(Calendar.WEEK_OF_YEAR, 1)
            }
            val req = OneTimeWorkRequest.Builder(DigestWorker::class.java)
                .setInitialDelay(target.timeInMillis - now.timeInMillis, TimeUnit.MILLISECONDS)
                .build()
            // The unique name keeps a single digest chain under UNIQUE_NAME.
            WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_NAME, policy, req)
        }
    }
}
