/*
 * Drives MainActivity's Compose screens through semantics queries, with the app signed in to the
 * Spotify stub and artists added through the repository beforehand. Each test calls start first:
 * it signs in, writes the onboarding flag, seeds artists, and only then launches the activity into
 * scenario, which close ends after the test. The helpers wait for a matching node before acting,
 * because screens fill in asynchronously, and click scrolls the node into view unless told not to.
 * The fixed qualifiers set the screen size and density for every test.
 */
package beltenix.wytee.disctrack.ui

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.MainActivity
import beltenix.wytee.disctrack.TestSupport
import beltenix.wytee.disctrack.data.UserPreferences
import beltenix.wytee.disctrack.domain.model.Artist
import beltenix.wytee.disctrack.ui.components.lastCheckLabel

/** The screens worked as a user works them: the real app against the Spotify stub. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ScreensTest {
    /**
     * An empty compose rule launches no activity itself; it finds the composition in whichever
     * activity the scenario launched.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use fetches the application afresh.
     */
    private val app get() = ApplicationProvider.getApplicationContext<DiscTrackApp>()
    /**
     * Null until start runs; the settings test closes it and stores a new scenario.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Resets the library singletons and the network before each test, so every activity starts as
     * if in a new process.
     */
    @Before fun freshProcess() = TestSupport.freshProcess(app)

    /**
     * A test that never reached start leaves scenario null, and nothing is closed.
     */
    @After fun close() { scenario?.close() }

    /** Signs in, stores the onboarding flag, adds [artists] (ids) through the repository, opens the app. */
    private fun start(vararg artists: String, onboarded: Boolean = true) {
        TestSupport.signIn(app)
        runBlocking {
            app.prefs.set(UserPreferences.ONBOARDED, onboarded)
            val user = app.prefs.userId.first()
            // Each id is added in the order given, for the user id stored after sign-in.
            artists.forEach { app.repo.addArtist(user, Artist(it, it)) }
        }
        // Launched last, so the first frames already see the signed-in state, the onboarding flag
        // and the seeded artists.
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Polls until at least one node matches or the time runs out, in which case waitUntil throws;
     * the default is 20 s.
     */
    private fun waitFor(m: SemanticsMatcher, ms: Long = 20_000) =
        compose.waitUntil(ms) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    private fun waitFor(text: String, ms: Long = 20_000) = waitFor(hasText(text), ms)
    /**
     * The inverse of waitFor: waits until no node carries the text.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun click(m: SemanticsMatcher, scroll: Boolean = true) {
        waitFor(m)
        // onNode needs exactly one match. performScrollTo fails for a node outside a scrollable
        // container, which is why tabs and the top bar pass scroll = false.
        compose.onNode(m).apply { if (scroll) performScrollTo() }.performClick()
    }
    private fun click(text: String) = click(hasText(text))
    /** Tab labels hide their icon's description, and the top bar repeats the title: the clickable one. */
    private fun tab(name: String) = click(hasText(name) and hasClickAction(), scroll = false)
    /**
     * By default it matches any editable text field, so the screen must show only one of them.
     */
    private fun type(text: String, field: SemanticsMatcher = hasSetTextAction()) {
        waitFor(field)
        compose.onNode(field).performScrollTo().performTextInput(text)
    }
    /**
     * Goes to the Artists tab, then clicks the clickable row with that name.
     */
    private fun openArtist(name: String) { tab("Artists"); click(hasText(name) and hasClickAction()) }

    @Test fun onboardingGetStartedOpensHomeAndIsNotShownAgain() {
        start(onboarded = false)
        click(hasText("Get started"), scroll = false)
        waitFor("Up next")
        // recreate rebuilds the activity; home appears again and the welcome screen doesn't,
        // because the onboarding flag was stored.
        scenario!!.recreate()
        waitFor("Up next")
        compose.onAllNodesWithText("Welcome to DiscTrack").assertCountEquals(0)
    }

    @Test fun searchAddsAnArtistOnceAndAnEmptyQueryShowsNothing() {
        start()
        click("Find artists")
        type("Aurora")
        click("Add")
        waitFor("Added Aurora Lane.")
        // A second Add for the same artist shows "Already added" and adds nothing more.
        click("Add")
        waitFor("Already added")
        // Clearing the query removes every result from the list.
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitGone("Aurora Lane")
        click(hasContentDescription("Back") and hasClickAction(), scroll = false)
        tab("Artists")
        // The artist added from search appears as a clickable row under Artists.
        waitFor(hasText("Aurora Lane") and hasClickAction())
    }

    @Test fun archiveFromTheArtistPageThenRestore() {
        start("auroralane")
        openArtist("Aurora Lane")
        click("Archive")
        waitFor("Restore")
        // Once archived, no clickable Aurora Lane row remains; Restore brings the row back.
        compose.onAllNodes(hasText("Aurora Lane") and hasClickAction()).assertCountEquals(0)
        click("Restore")
        waitGone("Restore")
        waitFor(hasText("Aurora Lane") and hasClickAction())
    }

    @Test fun exploreCompleteAndUndoOnTheArtistPage() {
        start("auroralane")
        openArtist("Aurora Lane")
        click("Start exploring")
        waitFor("Exploring")
        click("Complete")
        waitFor("Completed")
        // Undo after Complete returns the artist to Unlistened, so Start exploring shows again and
        // the status text appears once.
        click("Undo")
        waitFor("Start exploring")
        compose.onAllNodesWithText("Unlistened").assertCountEquals(1)
    }

    @Test fun addASongFromSearchThenRemoveItOnTheArtistPage() {
        start("auroralane")
        openArtist("Aurora Lane")
        click("Add songs")
        type("Harbor Lights")
        click("Add")
        waitFor("Added Harbor Lights.")
        click(hasContentDescription("Back") and hasClickAction(), scroll = false)
        // The remove button is found by its content description, which carries the song title.
        click(hasContentDescription("Remove Harbor Lights"))
        waitFor("No songs added yet.")
        compose.onAllNodesWithText("Harbor Lights").assertCountEquals(0)
    }

    @Test fun homeShowsUpNextAndCheckNowUpdatesTheLastCheck() {
        start("brassharbor", "auroralane")
        waitFor(hasText("Brass Harbor") and hasClickAction())
        // Of the two artists added, home shows Brass Harbor as a clickable row and no Aurora Lane
        // text at all.
        compose.onAllNodesWithText("Aurora Lane").assertCountEquals(0)
        // Taken before the click, so any stored check time at or after it came from this check.
        val before = System.currentTimeMillis()
        click("Check for new releases now")
        val checked = { runBlocking { app.prefs.lastReleaseCheck.first() } }
        // Idles compose on each poll and waits up to 30 s for the stored last-check time to reach
        // before.
        compose.waitUntil(30_000) { compose.waitForIdle(); checked() >= before }
        // The label shown must be lastCheckLabel of the stored time.
        waitFor(lastCheckLabel(checked()))
    }

    @Test fun aNewReleaseShowsUnderNewReleasesUntilCaughtUp() {
        start("auroralane")
        // The release is added after start, so the check that follows finds it as new.
        TestSupport.stub.addRelease("auroralane", "rel-new-dawn", "New Dawn", "single", "2025-01-17")
        click("Check for new releases now")
        // The section heading counts the one outstanding release.
        click(hasText("New releases (1)"))
        waitFor("New Dawn")
        // Caught up clears it, leaving the empty-section message.
        click("Caught up")
        waitFor("You're all caught up.")
    }

    @Test fun statsCountCompletionAfterCompletingOneOfTwoArtists() {
        start("auroralane", "brassharbor")
        openArtist("Aurora Lane")
        click("Complete")
        waitFor("Completed")
        tab("Stats")
        // Completing one of the two artists gives 50%.
        waitFor(hasText("Completion") and hasText("50%"))
        compose.onNode(hasText("Artists") and hasText("2")).assertExists()
        compose.onNode(hasText("Completed") and hasText("1")).assertExists()
        compose.onNode(hasText("Unlistened") and hasText("1")).assertExists()
        // The month row uses "MMM yyyy" in US English for the current month and counts the one
        // completion made in this test.
        compose.onNode(hasText(SimpleDateFormat("MMM yyyy", Locale.US).format(Date())) and hasText("1")).assertExists()
    }

    @Test fun settingsLookSticksAfterRestartAndAPlaylistImportReportsItsResult() {
        start()
        tab("Settings")
        click("Dark")
        click("Ember")
        waitFor(hasText("Ember") and isSelected())
        // Closing and launching again checks that the theme choices were stored, not only held in
        // memory.
        scenario!!.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        tab("Settings")
        waitFor("Dark")
        compose.onNode(hasText("Dark")).assertIsSelected()
        compose.onNode(hasText("Ember")).assertIsSelected()
        // A full playlist link with a query string is accepted in the field labelled for a link or
        // id.
        type("https://open.spotify.com/playlist/roadtrip?si=abc", hasText("Playlist link or id"))
        click("Import artists")
        // Waits up to 90 s, because the import runs as background work before its result is shown.
        waitFor("Added 4 artists as Unlistened with their info.", 90_000)
    }
}
