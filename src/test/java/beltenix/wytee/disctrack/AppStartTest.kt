/*
 * Launches MainActivity on a fresh process with the onboarded preference set beforehand, then
 * checks the first screen through Compose test queries. The first test also asks WorkManager for
 * the unique release-check work. The second checks that the tab labels are present and onboarding
 * is gone.
 */
package beltenix.wytee.disctrack

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import beltenix.wytee.disctrack.data.UserPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** J1: the app from the manifest wires itself, schedules the release check and shows onboarding, then Home. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<DiscTrackApp>()

    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * The order is freshProcess, then the preference write, then the launch, so the activity
     * starts with the chosen value already stored.
     */
    private fun launch(onboarded: Boolean) {
        TestSupport.freshProcess(app)
        runBlocking { app.prefs.set(UserPreferences.ONBOARDED, onboarded) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After fun close() { scenario?.close() }

    @Test fun firstRunShowsOnboardingAndTheReleaseCheckIsScheduled() {
        launch(onboarded = false)
        compose.onNodeWithText("Get started").assertExists()
        compose.onNodeWithText("Stats").assertDoesNotExist()
        // Exactly one entry under the unique name shows the check was scheduled once on start.
        val check = WorkManager.getInstance(app).getWorkInfosForUniqueWork("disctrack-release-check").get()
        assertEquals(1, check.size)
    }

    @Test fun onboardedStartsAtHomeWithItsTabs() {
        launch(onboarded = true)
        for (tab in listOf("Home", "Artists", "Stats", "Settings")) {
            // useUnmergedTree also finds tab labels whose semantics a parent merges.
            assertTrue(tab, compose.onAllNodesWithText(tab, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        }
        compose.onNodeWithText("Get started").assertDoesNotExist()
    }
}
