package beltenix.wytee.disctrack.data

import androidx.test.core.app.ApplicationProvider
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.TestSupport
import beltenix.wytee.disctrack.data.local.NewReleaseEventEntity
import beltenix.wytee.disctrack.data.local.UserArtistEntity
import beltenix.wytee.disctrack.domain.model.Artist
import beltenix.wytee.disctrack.domain.model.ArtistStatus
import beltenix.wytee.disctrack.domain.model.SearchedTrack
import beltenix.wytee.disctrack.viewmodel.ArchivedArtistsFlow
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The repository over the database and Spotify (the stub) as DiscTrackApp wires them. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DiscTrackRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<DiscTrackApp>()
    private val repo get() = app.repo

    /**
     * Signs in against the stub and returns the user id the sign-in stored.
     */
    private suspend fun signedInUser(): String {
        TestSupport.signIn(app)
        app.hybrid.refreshMode()
        return app.prefs.userId.first()
    }

    /** Library rows put in as addArtist stores them, without going to Spotify. */
    private suspend fun seed(vararg ids: String) =
        ids.forEach { app.db.userArtistDao().insert(UserArtistEntity(userId = U, spotifyArtistId = it)) }

    /**
     * single throws if the id is missing or listed twice.
     */
    private suspend fun row(user: String, id: String) = repo.library(user).single { it.artist.spotifyArtistId == id }

    @Test
    fun addArtist_thenAgain_thenArchivedOneIsRestored() = runBlocking {
        val user = signedInUser()
        val (artist, status) = repo.searchArtists("Cinderfield", user).first { it.first.spotifyArtistId == "cinderfield" }
        // A null status means the artist is not in the library yet.
        assertNull(status)
        // addArtist returns null on success and a message otherwise.
        assertNull(repo.addArtist(user, artist))
        val added = row(user, "cinderfield")
        // The release title and genres come from Spotify at add time, not from the search result.
        assertEquals("Ash Meridian", added.artist.latestReleaseTitle)
        assertEquals(listOf("post-rock"), added.artist.genres)
        assertEquals("Already added", repo.addArtist(user, artist))

        repo.archive(user, "cinderfield")
        assertTrue(repo.library(user).isEmpty())
        // Adding an archived artist again restores it, and resets it to UNLISTENED.
        assertNull(repo.addArtist(user, artist))
        assertEquals(ArtistStatus.UNLISTENED, row(user, "cinderfield").user.status)
    }

    @Test
    fun statusFlow_isCountedByStatsAtEachStep() = runBlocking {
        seed("a1", "a2")
        suspend fun counts() = repo.stats(U).let { listOf(it.unlistened, it.exploring, it.completed) }
        assertEquals(listOf(2, 0, 0), counts())

        repo.startExploring(U, "a1")
        val started = row(U, "a1").user.startedAt
        assertNotNull(started)
        assertEquals(listOf(1, 1, 0), counts())
        repo.completeArtist(U, "a1")
        assertEquals(listOf(1, 0, 1), counts())
        // One completed out of two artists: 1 / 2 = 0.5.
        assertEquals(0.5, repo.stats(U).completionPct, 0.0)

        // Undoing a completion goes back to UNLISTENED, not EXPLORING.
        repo.undoCompletion(U, "a1")
        assertEquals(ArtistStatus.UNLISTENED, row(U, "a1").user.status)
        assertEquals(listOf(2, 0, 0), counts())
        repo.startExploring(U, "a1")
        // A second start keeps the first startedAt.
        assertEquals(started, row(U, "a1").user.startedAt)
        repo.moveToUnlistened(U, "a1")
        assertEquals(listOf(2, 0, 0), counts())
        assertEquals(2, repo.stats(U).total)
    }

    @Test
    fun archive_listsRestores_andDeleteForGoodTakesTracksAndEvents() = runBlocking {
        seed("a1", "a2")
        // Each first() re-reads the archived list for U.
        val archived = ArchivedArtistsFlow(flowOf(U), LibraryViewModel(app))
        repo.archive(U, "a1")
        assertEquals(listOf("a2"), repo.library(U).map { it.artist.spotifyArtistId })
        assertEquals(listOf("a1"), archived.first().map { it.first.spotifyArtistId })
        repo.restore(U, "a1")
        assertTrue(archived.first().isEmpty())
        assertEquals(2, repo.library(U).size)

        repo.addTrack(U, "a2", SearchedTrack("t1", "Track"))
        app.db.historyDao().upsertNewRelease(NewReleaseEventEntity(userId = U, spotifyArtistId = "a2", releaseId = "r1"))
        repo.archive(U, "a2")
        // Archived first, then deleted for good; this also removes its tracks and release events.
        repo.deletePermanent(U, "a2")
        assertTrue(archived.first().isEmpty())
        assertEquals(listOf("a1"), repo.library(U).map { it.artist.spotifyArtistId })
        assertTrue(repo.myTracks(U, "a2").isEmpty())
        assertNull(app.db.historyDao().releaseEvent(U, "a2", "r1"))
    }

    @Test
    fun addTrack_twiceSaysAlreadyAdded_andRemoveTakesItOut() = runBlocking {
        val user = signedInUser()
        app.db.userArtistDao().insert(UserArtistEntity(userId = user, spotifyArtistId = "auroralane"))
        val track = repo.searchTracks("Harbor Lights", "auroralane").first { it.spotifyTrackId == "trk-harbor-lights" }
        assertNull(repo.addTrack(user, "auroralane", track))
        assertEquals("Already added", repo.addTrack(user, "auroralane", track))
        assertEquals(listOf("Harbor Lights"), repo.myTracks(user, "auroralane").map { it.title })
        // The refused duplicate does not count, so one song is added.
        assertEquals(1, row(user, "auroralane").songsAdded)
        assertEquals(1, repo.stats(user).mySongs)

        repo.removeTrack(user, "auroralane", "trk-harbor-lights")
        assertTrue(repo.myTracks(user, "auroralane").isEmpty())
        assertEquals(0, repo.stats(user).mySongs)
    }

    @Test
    fun newReleases_baselineThenNewOneFlagged_archivedOneHidden_caughtUpClears_storedOneNotAgain() = runBlocking {
        val user = signedInUser()
        assertNull(repo.addArtist(user, Artist("brassharbor", "Brass Harbor")))
        // The first refresh only sets a baseline, so its existing latest release is not flagged as
        // new.
        repo.refreshArtist(user, "brassharbor")
        assertFalse(row(user, "brassharbor").user.hasNewMusic)
        assertTrue(repo.outstandingNewReleases(user).isEmpty())

        TestSupport.stub.addRelease("brassharbor", "rel-brass-tide", "Brass Tide", "single", "2025-03-21")
        repo.refreshArtist(user, "brassharbor")
        assertTrue(row(user, "brassharbor").user.hasNewMusic)
        assertEquals(listOf("Brass Tide"), repo.outstandingForArtist(user, "brassharbor").map { it.title })
        assertEquals(1, repo.stats(user).newReleases)
        // An archived artist's unread release stops counting until it is restored.
        repo.archive(user, "brassharbor")
        assertTrue(repo.outstandingNewReleases(user).isEmpty())
        assertEquals(0, repo.stats(user).newReleases)
        repo.restore(user, "brassharbor")
        assertEquals(listOf("Brass Tide"), repo.outstandingNewReleases(user).map { it.title })
        // Detected again with other details, the stored event takes them.
        repo.hist.upsertNewRelease(NewReleaseEventEntity(userId = user, spotifyArtistId = "brassharbor", releaseId = "rel-brass-tide", title = "Brass Tide (Live)"))
        assertEquals(listOf("Brass Tide (Live)"), repo.outstandingNewReleases(user).map { it.title })

        repo.markCaughtUp(user, "brassharbor")
        assertFalse(row(user, "brassharbor").user.hasNewMusic)
        assertTrue(repo.outstandingNewReleases(user).isEmpty())

        // With the cached latest release back at the older one, the stored event is met again.
        val cat = app.db.catalogDao()
        cat.upsertArtist(cat.artist("brassharbor")!!.copy(latestReleaseId = "rel-tin-roof"))
        repo.refreshArtist(user, "brassharbor")
        // The event already stored and caught up keeps rel-brass-tide from being flagged a second
        // time.
        assertFalse(row(user, "brassharbor").user.hasNewMusic)
        assertTrue(repo.outstandingNewReleases(user).isEmpty())
    }

    /**
     * A user id apart from the signed-in one, so seeded rows need no sign-in.
     */
    private companion object {
        const val U = "listener"
    }
}
