/*
 * Hosts the app's Compose UI and receives the Spotify sign-in redirect. It reads the theme, accent
 * and onboarding preference flows, turns them into a palette and a dark-mode choice, and shows a
 * spinner until the onboarding flag arrives; after that it shows the navigation graph with one
 * shared LibraryViewModel. Redirects arriving in the launch intent or through onNewIntent go
 * through the same handler, which finishes sign-in on the lifecycle scope, refreshes the hybrid
 * mode and shows the result in a toast.
 */
package beltenix.wytee.disctrack

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import beltenix.wytee.disctrack.ui.nav.DiscTrackNav
import beltenix.wytee.disctrack.ui.theme.DiscTrackTheme
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The launch intent is checked here because a cold start from the redirect delivers it
        // only through onCreate.
        handleSpotifyCallback(intent)

        setContent {
            val app = application as DiscTrackApp
            val theme by app.prefs.theme.collectAsState(initial = "SYSTEM")
            val accent by app.prefs.accent.collectAsState(initial = "FOREST")
            // A null initial value means the flag has not been read yet, which is different from
            // false, so onboarding is neither flashed nor skipped.
            val onboarded by app.prefs.onboarded.collectAsState(initial = null)

            // Map any stored value (new name or legacy color) onto a palette.
            val accentName = when (accent) {
                "FOREST", "GREEN" -> "FOREST"
                "EMBER", "ORANGE" -> "EMBER"
                "HARBOR", "BLUE" -> "HARBOR"
                else -> "FOREST"
            }
            // Any value other than DARK or LIGHT, including the SYSTEM default, follows the system
            // setting.
            val dark = when (theme) {
                "DARK" -> true
                "LIGHT" -> false
                else -> isSystemInDarkTheme()
            }

            DiscTrackTheme(darkTheme = dark, accentName = accentName) {
                val vm: LibraryViewModel = viewModel()

                // Observe playback only while the activity is resumed.
                LaunchedEffect(vm) {
                    // Leaving RESUMED cancels observePlayback and returning restarts it; keyed on
                    // vm, so it relaunches only for a new view model instance.
                    repeatOnLifecycle(Lifecycle.State.RESUMED) { vm.observePlayback() }
                }

                if (onboarded == null) {
                    // shown until the onboarding flag has been read
                    Box(
                        Modifier.fillMaxSize().semantics { contentDescription = "Loading DiscTrack" },
                        contentAlignment = Alignment.Center,
                    ) { CircularProgressIndicator() }
                } else {
                    DiscTrackNav(vm, startOnboarded = onboarded == true)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This keeps getIntent pointing at the redirect instead of the original launch intent.
        setIntent(intent)
        handleSpotifyCallback(intent)
    }

    private fun handleSpotifyCallback(intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.scheme != "disctrack" || uri.host != "callback") return
        val app = application as DiscTrackApp
        lifecycleScope.launch {
            val ok = app.auth.handleCallback(uri)
            // The mode is refreshed whether or not the callback succeeded.
            app.hybrid.refreshMode()
            // A message from auth wins; otherwise ok picks the text.
            val msg = app.auth.message.value ?: if (ok) "Spotify connected." else "Spotify sign-in was not completed."
            Toast.makeText(this@MainActivity, msg, Toast.LENGTH_LONG).show()
        }
    }
}
