/*
 * Drives the app's Spotify sign-in and web API client against the stub server: the authorisation
 * redirect handled by MainActivity, artist and track search, release-date parsing, 401 handling,
 * rate limits, token renewal and a playlist read across two pages. Reading TestSupport.stub when
 * the class is built starts the server and points the app at it, so this happens before any test
 * body runs. Most tests sign in through TestSupport.signIn. The two sign-in tests instead fetch
 * the redirect with TestSupport.callbackUri and launch MainActivity with it, as a browser would.
 */
package beltenix.wytee.disctrack.spotify

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.MainActivity
import beltenix.wytee.disctrack.TestSupport
import beltenix.wytee.disctrack.data.UserPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpotifyTest {
    /**
     * Evaluating the getter is what sets the base-url system property, so this field must be
     * initialised before the app makes any Spotify call.
     */
    private val stub = TestSupport.stub
    private val app = ApplicationProvider.getApplicationContext<DiscTrackApp>()
    /**
     * The id the stub's /me returns: after sign-in it becomes the stored user id, and /me answers
     * with it.
     */
    private val user = "disctrack-listener"

    /** Opens MainActivity with the redirect, as the browser does, and returns the toast it shows. */
    private fun callback(uri: Uri): String {
        // ACTION_VIEW with the redirect as data matches how the browser hands the callback back to
        // the activity.
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(uri)).use {
            // Polls up to 400 times with a 25 ms sleep, so about 10 s of waiting plus idling time.
            // Each round drains the main looper so work posted to the main thread runs, then
            // returns the first toast text seen.
            repeat(400) {
                ShadowToast.getTextOfLatestToast()?.let { return it }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(25)
            }
        }
        // Reached only when all 400 rounds pass without a toast; error throws
        // IllegalStateException with this message.
        error("MainActivity showed no toast")
    }

    @Test
    fun signInEndToEnd() {
        // The settings store outlives one test; start from another id.
        runBlocking { app.prefs.set(UserPreferences.USER_ID, "local-spotify-user") }
        // After the success toast, auth reports signed in and the stored user id has been replaced
        // by the id /me returned.
        assertEquals("Spotify connected.", callback(TestSupport.callbackUri(app)))
        assertTrue(app.auth.authed.value)
        assertEquals(user, runBlocking { app.prefs.userId.first() })
        // The stub answers 401 to any token it did not issue at this sign-in.
        assertEquals(listOf("auroralane"), runBlocking { app.repo.searchArtists("aurora", user) }.map { it.first.spotifyArtistId })
    }

    @Test
    fun refusedSignIn() {
        // The refusal is switched on only while callbackUri runs, and finally switches it off
        // again, because the stub server is shared by every test in the class loader.
        stub.refuseSignIn = true
        val uri = try { TestSupport.callbackUri(app) } finally { stub.refuseSignIn = false }
        // The stub's redirect carries a refusal, so MainActivity shows the declined toast and auth
        // stays signed out.
        assertEquals("Spotify sign-in was declined.", callback(uri))
        assertFalse(app.auth.authed.value)
    }

    @Test
    fun searchArtistsAndOneArtistsTracks() {
        TestSupport.signIn(app)
        runBlocking {
            // Of the stub's artists, only Brass Harbor matches "harbor".
            assertEquals(listOf("Brass Harbor"), app.repo.searchArtists("harbor", user).map { it.first.name })
            // "harbor" also finds Brass Harbor's tracks; only Aurora Lane's stay.
            assertEquals(listOf("Harbor Lights"), app.repo.searchTracks("harbor", "auroralane").map { it.title })
        }
    }

    @Test
    fun releaseDatesAtYearMonthAndDayPrecision() {
        TestSupport.signIn(app)
        // Collects both artists' release summaries and keys each parsed epoch by its raw
        // release-date string, so each precision can be looked up.
        val epochs = runBlocking { app.real.fetchReleaseSummaries("auroralane") + app.real.fetchReleaseSummaries("brassharbor") }
            .associate { it.releaseDate to it.releaseEpochMs }
        // Each expected value is midnight UTC at the start of the span the date names: the year
        // alone gives its first day, and year-month gives that month's first day.
        assertEquals(1451606400000L, epochs["2016"])
        assertEquals(1614556800000L, epochs["2021-03"])
        // A full date gives midnight UTC of that same day.
        assertEquals(1557446400000L, epochs["2019-05-10"])
    }

    @Test
    fun signedOutAndUnknownTokenGet401() {
        TestSupport.signIn(app)
        runBlocking { app.auth.logout() }
        // refreshMode runs again after logout, just as signIn runs it after signing in.
        app.hybrid.refreshMode()
        // Signed out, search fails with a SpotifyException carrying 401.
        val signedOut = assertThrows(SpotifyException::class.java) { runBlocking { app.repo.searchArtists("aurora", user) } }
        assertEquals(401, signedOut.code)
        // callsSession stays 0 for the failed search, and the connected flag in preferences is
        // cleared.
        assertEquals(0, app.api.callsSession)
        assertFalse(runBlocking { app.prefs.spotifyConnected.first() })

        // A token the stub never issued, with no refresh token and an expiry of Long.MAX_VALUE, is
        // never treated as expired, so the client sends it as it is.
        app.tokens.save("unknown", null, Long.MAX_VALUE)
        val e = assertThrows(SpotifyException::class.java) { runBlocking { app.api.get("/me") } }
        assertEquals(401, e.code)
        // The exception's message is the text auth gives for a 401.
        assertEquals(app.auth.authErrorMessage(401), e.message)
    }

    @Test
    fun rateLimitWaitsOnceButQuotaDoesNot() {
        TestSupport.signIn(app)
        // The stub rate-limits the next request. The client waits and retries once, so /me still
        // returns the user, and limitedSession counts the one limit.
        stub.limitNext(1)
        assertEquals(user, runBlocking { app.api.get("/me") }!!.getString("id"))
        assertEquals(1, app.api.limitedSession)
        // A retry would succeed, so the exception shows there was none.
        stub.limitNext(1, quota = true)
        // The quota form of the limit is raised at once as a 429 with quota set.
        val e = assertThrows(SpotifyException::class.java) { runBlocking { app.api.get("/me") } }
        assertEquals(429, e.code)
        assertTrue(e.quota)
    }

    @Test
    fun expiredTokenIsRenewed() {
        TestSupport.signIn(app)
        val old = app.tokens.accessToken!!
        // Keeps both tokens but sets the expiry to 0, so the access token counts as expired.
        app.tokens.save(old, app.tokens.refreshToken, 0L)
        // validAccessToken renews it and returns a different token, which /me then accepts.
        assertNotEquals(old, runBlocking { app.auth.validAccessToken() })
        assertEquals(user, runBlocking { app.api.get("/me") }!!.getString("id"))
    }

    @Test
    fun playlistArtistsAcrossTwoPages() {
        TestSupport.signIn(app)
        // The stub serves the "roadtrip" playlist over two pages, and all four artists come back
        // in this order.
        assertEquals(
            listOf("auroralane", "brassharbor", "cinderfield", "dunemoth"),
            runBlocking { app.real.playlistArtists("roadtrip") }.map { it.spotifyArtistId },
        )
    }
}
