/*
 * Runs SyncWorker, DigestWorker and ImportWorker directly through TestListenableWorkerBuilder
 * against the app's real database and preferences and the Spotify stub. Each test checks the
 * Result, then the rows, notifications or progress left behind, and for the digest the unique work
 * WorkManager holds next. freshProcess runs before each test, so WorkManager and the view-model
 * factory are rebuilt for this test's app and the shadow network reports validated internet. Tests
 * write every preference they rely on before running a worker, and clear the digest's unique work
 * first, because the store and queue can hold earlier state.
 */
package beltenix.wytee.disctrack.sync

import android.app.Notification
import android.app.NotificationManager
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.TestSupport
import beltenix.wytee.disctrack.data.UserPreferences
import beltenix.wytee.disctrack.data.local.ArtistEntity
import beltenix.wytee.disctrack.data.local.NewReleaseEventEntity
import beltenix.wytee.disctrack.data.local.UserArtistEntity
import beltenix.wytee.disctrack.domain.model.ArtistStatus
import beltenix.wytee.disctrack.notifications.DigestWorker

/** J13–J15: the three workers as WorkManager would run them, against the Spotify stub. */
@RunWith(AndroidJUnit4::class)
class WorkersTest {
    private val app = ApplicationProvider.getApplicationContext<DiscTrackApp>()
    /**
     * Reading the stub here starts the server and points the app at it before any worker calls
     * Spotify.
     */
    private val stub = TestSupport.stub
    private val user = "disctrack-listener"
    private val digest = "disctrack-digest"
    /**
     * One day in milliseconds, used for the seeded ages and the digest's scheduling window.
     */
    private val day = 86_400_000L
    /**
     * A getter, so each read returns every notification the shadow manager has recorded up to that
     * moment.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Builds a worker of type W with the given input and run-attempt count, then blocks on
     * startWork until it returns its Result. The progress updater passes each setProgress Data to
     * the callback and completes its future at once with null, so the worker's setProgress returns
     * without WorkManager behind it.
     */
    private inline fun <reified W : ListenableWorker> work(
        input: Data = Data.EMPTY, attempts: Int = 0, noinline progress: (Data) -> Unit = {},
    ): Result = TestListenableWorkerBuilder<W>(app, input, runAttemptCount = attempts)
        .setProgressUpdater { _, _, data -> progress(data); CallbackToFutureAdapter.getFuture { it.set(null) } }
        .build().startWork().get()

    @Before
    fun online() = TestSupport.freshProcess(app)

    /** An outstanding release, and an artist exploring for 20 days. */
    private suspend fun seedDigest() {
        // Uses whatever user id is stored rather than the signed-in one, because the digest tests
        // never sign in.
        val uid = app.prefs.userId.first()
        val now = System.currentTimeMillis()
        // One outstanding release event for cinderfield, giving the digest's single new release.
        app.db.historyDao().upsertNewRelease(NewReleaseEventEntity(userId = uid, spotifyArtistId = "cinderfield", releaseId = "rel-x"))
        app.db.catalogDao().upsertArtist(ArtistEntity(spotifyArtistId = "cinderfield", name = "Cinderfield"))
        // Added 30 days ago and first explored 20 days ago with status EXPLORING: the one artist
        // the digest names as waiting.
        app.db.userArtistDao().insert(
            UserArtistEntity(userId = uid, spotifyArtistId = "cinderfield", status = "EXPLORING", addedAt = now - 30 * day, firstExploredAt = now - 20 * day)
        )
    }

    @Test
    fun syncRecordsANewRelease() = runBlocking<Unit> {
        TestSupport.signIn(app)
        // dunemoth is known with rel-sand-clock as its latest release and metadataUpdatedAt 0.
        app.db.catalogDao().upsertArtist(
            ArtistEntity(spotifyArtistId = "dunemoth", name = "Dune Moth", latestReleaseId = "rel-sand-clock", metadataUpdatedAt = 0)
        )
        // lastCheckedAt is 1, so the library row holds an earlier check time.
        app.db.userArtistDao().insert(UserArtistEntity(userId = user, spotifyArtistId = "dunemoth", lastCheckedAt = 1))
        // The stub now lists a release the database doesn't have; after a successful sync it is
        // the only outstanding release and the artist is flagged hasNewMusic.
        stub.addRelease("dunemoth", "rel-night-moths", "Night Moths", "album", "2025-02-07")
        assertEquals(Result.success(), work<SyncWorker>())
        assertEquals(listOf("rel-night-moths"), app.repo.outstandingNewReleases(user).map { it.releaseId })
        assertTrue(app.db.userArtistDao().getOne(user, "dunemoth")!!.hasNewMusic)
    }

    @Test
    fun syncSignedOutSucceedsWithoutChecking() = runBlocking<Unit> {
        // Signed out, the worker still returns success, and the last-check time it would have
        // written stays unchanged.
        val before = app.prefs.lastReleaseCheck.first()
        assertEquals(Result.success(), work<SyncWorker>())
        assertEquals(before, app.prefs.lastReleaseCheck.first())
    }

    @Test
    fun syncSpotifyErrorRetriesAndNotifiesThenGivesUp() = runBlocking<Unit> {
        TestSupport.signIn(app)
        // New-release notifications are turned on before the run; the failed run then posts
        // exactly one notification.
        app.prefs.set(UserPreferences.NOTIF_NEW, true)
        app.db.userArtistDao().insert(UserArtistEntity(userId = user, spotifyArtistId = "brassharbor"))
        // Quota: no automatic wait, and the client refuses further calls for the 5 s window.
        stub.limitNext(5, quota = true)
        // On the first attempt the quota error makes the worker ask for a retry and post "Release
        // check didn't finish".
        assertEquals(Result.retry(), work<SyncWorker>())
        assertEquals("Release check didn't finish", posted.single().extras.getString(Notification.EXTRA_TITLE))
        // With runAttemptCount 4 the same error gives failure instead of another retry.
        assertEquals(Result.failure(), work<SyncWorker>(attempts = 4))
    }

    @Test
    fun digestPostsOneNotificationAndArmsNextSaturday() = runBlocking<Unit> {
        // Turns on the digest and both notification kinds it summarises.
        for (key in listOf(UserPreferences.DIGEST_ENABLED, UserPreferences.NOTIF_NEW, UserPreferences.NOTIF_CONTINUE)) {
            app.prefs.set(key, true)
        }
        seedDigest()
        val wm = WorkManager.getInstance(app)
        // Clears any digest work left from earlier, so the only unfinished entry afterwards is
        // what this run armed.
        wm.cancelUniqueWork(digest).result.get()
        try {
            // finally turns the digest back off even if the worker throws, so the setting doesn't
            // stay on after this test.
            assertEquals(Result.success(), work<DigestWorker>())
        } finally {
            app.prefs.set(UserPreferences.DIGEST_ENABLED, false)
        }
        // The seeded data gives one release from one artist and one artist exploring, named
        // Cinderfield, all in one notification.
        assertEquals(
            "1 new release from 1 artist • 1 artist to keep exploring • Cinderfield is waiting, pick up where you left off",
            posted.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
        )
        // single requires exactly one unfinished entry under the digest's unique name.
        val next = wm.getWorkInfosForUniqueWork(digest).get().single { !it.state.isFinished }
        assertEquals(WorkInfo.State.ENQUEUED, next.state)
        // The next run falls on a Saturday in the default time zone, between 1 ms and 7 days from
        // now.
        val at = Calendar.getInstance().apply { timeInMillis = next.nextScheduleTimeMillis }
        assertEquals(Calendar.SATURDAY, at.get(Calendar.DAY_OF_WEEK))
        assertTrue(next.nextScheduleTimeMillis - System.currentTimeMillis() in 1..7 * day)
    }

    @Test
    fun digestOffPostsAndArmsNothing() = runBlocking<Unit> {
        app.prefs.set(UserPreferences.DIGEST_ENABLED, false)
        seedDigest()
        val wm = WorkManager.getInstance(app)
        wm.cancelUniqueWork(digest).result.get()
        // With the digest off the worker still succeeds, but posts nothing, and every entry under
        // the unique name is finished; all is also true when there are none.
        assertEquals(Result.success(), work<DigestWorker>())
        assertTrue(posted.isEmpty())
        assertTrue(wm.getWorkInfosForUniqueWork(digest).get().all { it.state.isFinished })
    }

    @Test
    fun importAddsThePlaylistsArtistsThenSkipsThem() = runBlocking<Unit> {
        TestSupport.signIn(app)
        // The worker reads the user and playlist from these two input keys.
        val input = workDataOf("user" to user, "playlist" to "roadtrip")
        val progress = mutableListOf<Data>()
        // Casting to Result.Success fails the test if the worker returns anything else.
        val first = work<ImportWorker>(input) { progress += it } as Result.Success
        assertEquals("Added 4 artists as Unlistened with their info.", first.outputData.getString("message"))
        // Progress is reported once before the first artist and after each of the four, so done
        // runs 0 to 4, each report carrying a total of 4.
        assertEquals(listOf(0, 1, 2, 3, 4), progress.map { it.getInt("done", -1) })
        assertTrue(progress.all { it.getInt("total", 0) == 4 })
        val library = app.repo.library(user)
        assertEquals(setOf("auroralane", "brassharbor", "cinderfield", "dunemoth"), library.map { it.artist.spotifyArtistId }.toSet())
        // Imported artists all enter the library as UNLISTENED.
        assertTrue(library.all { it.user.status == ArtistStatus.UNLISTENED })

        // Running the same import again finds every artist already in the library and adds none.
        val again = work<ImportWorker>(input) as Result.Success
        assertEquals("No new artists, you already had them all.", again.outputData.getString("message"))

        // A user id that doesn't match the signed-in account gives Failure, and nothing is added.
        val other = work<ImportWorker>(workDataOf("user" to "someone-else", "playlist" to "roadtrip")) as Result.Failure
        assertEquals("The account changed, so nothing was added.", other.outputData.getString("message"))
    }
}
