package beltenix.wytee.disctrack

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): Robolectric creates DiscTrackApp from the
 * manifest and launches MainActivity against the Spotify stub; prints what the screen shows and
 * saves it as target/disctrack-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {
    private val stub = TestSupport.stub

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Waits up to 10 s for any clickable node, which marks the first screen as composed.
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        println("DiscTrack is running against the Spotify stub at ${stub.baseUrl}. The screen shows:")
        println(compose.onRoot(useUnmergedTree = true).printToString())
        // NATIVE graphics mode is needed for draw to produce real pixels, not a blank bitmap.
        val v = compose.activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // PNG is lossless, so the quality value of 100 is ignored. The path is relative to the
        // working directory.
        File("target/disctrack-screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture saved: target/disctrack-screen.png")
    }
}
