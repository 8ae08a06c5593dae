package beltenix.wytee.disctrack

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.SpotifyStub

/** What the tests share: the Spotify stub server and the app's sign-in against it. */
object TestSupport {
    private val started by lazy { SpotifyStub() }

    /** The stub server, started once per test class loader; reading it points the app at it. */
    val stub: SpotifyStub
        get() = started.also { System.setProperty("disctrack.spotify.base", it.baseUrl) }

    /** Runs app.auth.beginLogin and answers the authorise page it opened: the stub's redirect, not yet handled. */
    fun callbackUri(app: DiscTrackApp): Uri {
        stub
        app.auth.beginLogin()
        val conn = URL(shadowOf(app).nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        try {
            return Uri.parse(conn.getHeaderField("Location"))
        } finally {
            conn.disconnect()
        }
    }

    /** The app's real sign-in against the stub, handled as MainActivity handles the redirect. */
    fun signIn(app: DiscTrackApp) {
        val ok = runBlocking { app.auth.handleCallback(callbackUri(app)) }
        check(ok) { "Sign-in failed: ${app.auth.message.value}" }
        app.hybrid.refreshMode()
    }
}
