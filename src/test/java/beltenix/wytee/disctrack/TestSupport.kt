package beltenix.wytee.disctrack

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.SpotifyStub

/** What the tests share: the Spotify stub server and the app's sign-in against it. */
object TestSupport {
    /**
     * Lazy, so the server starts once, on the first read, and is shared by every test in the class
     * loader.
     */
    private val started by lazy { SpotifyStub() }

    /** The stub server, started once per test class loader; reading it points the app at it. */
    val stub: SpotifyStub
        get() = started.also { System.setProperty("disctrack.spotify.base", it.baseUrl) }

    /**
     * Robolectric keeps one sandbox for many tests, and two library singletons would still hold an
     * earlier test's app: the view-model factory and WorkManager. Starts them anew, as a new process
     * would; and gives the network internet, as a device online has.
     */
    fun freshProcess(app: DiscTrackApp) {
        // A static field, so the receiver passed to set is null.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Attaches the capabilities to the active network, so checks of connectivity see it online
        // and validated.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs app.auth.beginLogin and answers the authorise page it opened: the stub's redirect, not yet handled. */
    fun callbackUri(app: DiscTrackApp): Uri {
        stub
        app.auth.beginLogin()
        // beginLogin started an activity (the browser) whose data is the authorise URL; fetching
        // it plays the browser's part.
        val conn = URL(shadowOf(app).nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header holding the app's callback URI can be
        // read.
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
        // Called after the callback, so the mode reflects the new sign-in.
        app.hybrid.refreshMode()
    }
}
