/*
 * Drives playback end to end through the LibraryViewModel that MainActivity holds: connect, play
 * an artist, pause, resume, then disconnect. A rule ordered before the compose rule prepares a
 * fresh, onboarded process, so the activity starts past onboarding. The test waits on view-model
 * flows and checks that the screen shows the track title and later drops it.
 */
package beltenix.wytee.disctrack

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import beltenix.wytee.disctrack.data.UserPreferences
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** J12: playback through the Spotify app stand-in, driven through the view model MainActivity uses. */
@RunWith(AndroidJUnit4::class)
class PlaybackTest {
    private val app = ApplicationProvider.getApplicationContext<DiscTrackApp>()

    /**
     * order = 0 makes this run before the compose rule launches the activity. TestSupport.stub is
     * read before freshProcess, so its initialisation happens first.
     */
    @get:Rule(order = 0)
    val onboarded = object : ExternalResource() {
        override fun before() {
            TestSupport.stub
            TestSupport.freshProcess(app)
            runBlocking { app.prefs.set(UserPreferences.ONBOARDED, true) }
        }
    }

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun playArtistPauseResumeThenDisconnect() {
        // ViewModelProvider on the activity returns the activity's existing view model rather than
        // a new one.
        val vm = ViewModelProvider(composeRule.activity)[LibraryViewModel::class.java]
        val vmApp = vm.discApp
        vm.connectPlayback()
        composeRule.waitUntil { vm.playbackConnected.value }
        vm.playArtist("auroralane")
        composeRule.waitUntil { vm.playback.value?.title == "Harbor Lights" }
        assertEquals(mapOf("spotify:artist:auroralane" to "Aurora Lane"), vm.playback.value!!.artists)
        assertTrue(vm.playback.value!!.playing)
        composeRule.onNodeWithText("Harbor Lights").assertIsDisplayed()

        vm.transport("pause")
        composeRule.waitUntil { vm.playback.value?.playing == false }
        val pausedAt = vm.playback.value!!.positionMs
        vm.transport("resume")
        composeRule.waitUntil { vm.playback.value?.playing == true }
        // While playing, the position runs on with the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The looper is advanced by five seconds of simulated time, so the projected position must
        // be at least the paused position plus 5,000 ms.
        assertTrue(vmApp.playbackEngine.projected()!!.positionMs >= pausedAt + 5_000)

        // disconnect runs on the UI thread, after which both the track and the connected flag must
        // clear.
        composeRule.runOnUiThread { vmApp.appRemoteManager.disconnect() }
        composeRule.waitUntil { vm.playback.value == null && !vm.playbackConnected.value }
        composeRule.waitUntil { composeRule.onAllNodesWithText("Harbor Lights").fetchSemanticsNodes().isEmpty() }
        // A command while disconnected says so.
        vm.transport("next")
        composeRule.waitUntil { vm.message.value == "Spotify isn't connected. Connect it to play." }
    }
}
