/*
 * Builds the app shell around one shared LibraryViewModel, and the current back-stack route drives
 * most of what is shown. That route picks the top bar title, whether a back arrow appears, which
 * bottom tab is highlighted and whether the mini-player is visible. Every screen gets the same
 * view model plus callbacks into the one NavController. View-model messages go to a snackbar and
 * are cleared after they are shown. The onboarded flag chooses the start destination and also
 * redirects to onboarding when it is false.
 */
package beltenix.wytee.disctrack.ui.nav

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import beltenix.wytee.disctrack.ui.components.MiniPlayer
import beltenix.wytee.disctrack.ui.screens.ArtistDetailScreen
import beltenix.wytee.disctrack.ui.screens.HomeScreen
import beltenix.wytee.disctrack.ui.screens.LibraryScreen
import beltenix.wytee.disctrack.ui.screens.NewReleasesScreen
import beltenix.wytee.disctrack.ui.screens.OnboardingScreen
import beltenix.wytee.disctrack.ui.screens.PlayerScreen
import beltenix.wytee.disctrack.ui.screens.SearchScreen
import beltenix.wytee.disctrack.ui.screens.SettingsScreen
import beltenix.wytee.disctrack.ui.screens.SongSearchScreen
import beltenix.wytee.disctrack.ui.screens.StatsScreen
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/**
 * App shell: a bottom bar with Home / Artists / Stats / Settings whose tabs save
 * and restore their state, a mini-player above the bar, a top app bar with a back
 * button outside the tab roots, a snackbar for view-model messages, and the
 * navigation graph.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscTrackNav(vm: LibraryViewModel = viewModel(), startOnboarded: Boolean) {
    val nav = rememberNavController()
    // Reading the back-stack entry as state recomposes this whole shell on every navigation. The
    // route is the destination's pattern, such as "artist/{id}", not the filled-in path, and it is
    // null before any destination is shown.
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route

    // The host state is remembered so the snackbar queue survives recomposition.
    val snackbar = remember { SnackbarHostState() }
    val message by vm.message.collectAsState()
    // Keyed on the message, this effect shows it and then sets it back to null. The null value
    // relaunches the effect, which then does nothing. Clearing lets an identical later message
    // count as a new value. A different message that arrives while one is showing cancels this
    // coroutine before the clear, so the newer one is shown instead.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            vm.message.value = null
        }
    }

    // Until onboarding is done, send the user to the onboarding screen.
    LaunchedEffect(startOnboarded) {
        // popUpTo(0) pops the whole back stack, so Back cannot return to a screen reached before
        // onboarding.
        if (!startOnboarded && route != "onboarding") {
            nav.navigate("onboarding") { popUpTo(0) }
        }
    }

    // The start destination follows the same flag as the redirect above.
    val start = if (startOnboarded) "home" else "onboarding"

    // Mini-player is shown outside onboarding and the player screen while a
    // connected playback exists.
    val playback by vm.playback.collectAsState()
    val connected by vm.playbackConnected.collectAsState()
    // All four conditions must hold. On the player screen the full player already shows the track,
    // and a disconnected or null playback hides the bar.
    val showMini = route != "onboarding"
        && route != "player"
        && playback != null
        && connected

    // Parameterised routes are matched by prefix because the route is the pattern. A null route
    // falls through to "DiscTrack".
    val titleFor = when {
        route == "home" -> "Home"
        route == "artists" -> "Artists"
        route == "stats" -> "Stats"
        route == "settings" -> "Settings"
        route == "search" -> "Search"
        route == "newreleases" -> "New releases"
        route == "player" -> "Now playing"
        route?.startsWith("artist/") == true -> "Artist"
        route?.startsWith("add-songs/") == true -> "Add songs"
        else -> "DiscTrack"
    }

    // Top-level tabs: no contextual back arrow (they are the roots).
    val tabRoots = setOf("home", "artists", "stats", "settings")
    // The arrow shows for search, newreleases, player, artist detail and add-songs. It also shows
    // while the route is still null, since null is neither onboarding nor a tab root.
    val showBack = route != "onboarding" && route !in tabRoots

    Scaffold(
        topBar = {
            if (route != "onboarding") {
                TopAppBar(
                    title = { Text(titleFor) },
                    navigationIcon = {
                        if (showBack) {
                            IconButton(
                                onClick = { nav.popBackStack() },
                                modifier = Modifier.semantics { contentDescription = "Back" },
                            ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                        }
                    },
                )
            }
        },
        bottomBar = {
            Column {
        // Mini-player sits above the tab bar.
            val track = playback
            // The playback is copied to a local val so it can be null-checked once and used inside
            // the animated content.
            AnimatedVisibility(
                visible = showMini && track != null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // For example, 30000 ms into a 120000 ms track gives a fraction of 0.25. A
                // position past the end is clamped to 1, and a zero duration passes null instead
                // of dividing by zero.
                track?.let { t ->
                    MiniPlayer(
                        title = t.title,
                        artist = t.artists.values.firstOrNull() ?: "Unknown artist",
                        artwork = null,
                        playing = t.playing,
                        progressFraction = if (t.durationMs > 0)
                            (t.positionMs.toFloat() / t.durationMs).coerceIn(0f, 1f) else null,
                        onToggle = { vm.transport(if (t.playing) "pause" else "play") },
                        onExpand = {
                            nav.navigate("player") { launchSingleTop = true }
                        },
                    )
                }
            }

            // Onboarding gets neither the top bar nor the tab bar.
            if (route != "onboarding") {
                NavigationBar {
                    val tabs = listOf(
                        "home" to Icons.Default.Home,
                        "artists" to Icons.Default.LibraryMusic,
                        "stats" to Icons.Default.BarChart,
                        "settings" to Icons.Default.Settings,
                    )
                    for ((tab, icon) in tabs) {
                        // Artist detail and add-songs highlight Artists, and new releases
                        // highlights Home. Search and the player highlight no tab.
                        val selected = when (tab) {
                            "artists" -> route == "artists"
                                || route?.startsWith("artist/") == true
                                || route?.startsWith("add-songs/") == true
                            "home" -> route == "home" || route == "newreleases"
                            else -> route == tab
                        }
                        // The label capitalises the route's first letter, so "stats" becomes
                        // "Stats". The same route string serves as the icon's description.
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                nav.navigate(tab) {
                                    // Switching tabs pops everything above home and saves that
                                    // stack's state. launchSingleTop avoids a second copy of a tab
                                    // already on top, and restoreState brings back the saved stack
                                    // when the user returns to a tab.
                                    popUpTo("home") { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(icon, tab) },
                            label = { Text(tab.replaceFirstChar { it.uppercase() }) },
                        )
                    }
                }
            }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        NavHost(
            navController = nav,
            startDestination = start,
            modifier = Modifier.padding(pad),
        ) {
            // Finishing onboarding clears the stack, so Back from home leaves the app instead of
            // reopening onboarding.
            composable("onboarding") {
                OnboardingScreen(
                    vm = vm,
                    onSearch = { nav.navigate("search") },
                    onHome = { nav.navigate("home") { popUpTo(0) } },
                )
            }
            // launchSingleTop on an artist route keeps a second tap on the same artist from
            // stacking a duplicate while it is on top.
            composable("home") {
                HomeScreen(
                    vm = vm,
                    onArtist = { id -> nav.navigate(Routes.artist(id)) { launchSingleTop = true } },
                    onSearch = { nav.navigate("search") },
                    onNewReleases = { nav.navigate("newreleases") },
                )
            }
            composable("artists") {
                LibraryScreen(
                    vm = vm,
                    onArtist = { id -> nav.navigate(Routes.artist(id)) { launchSingleTop = true } },
                    onSearch = { nav.navigate("search") },
                )
            }
            // Stats, settings and the player receive only the view model and never navigate on
            // their own.
            composable("stats") { StatsScreen(vm = vm) }
            composable("settings") { SettingsScreen(vm = vm) }
            // Search pops itself on back, returning to whichever screen opened it: onboarding,
            // home or artists.
            composable("search") { SearchScreen(vm = vm, onBack = { nav.popBackStack() }) }
            composable("newreleases") {
                NewReleasesScreen(
                    vm = vm,
                    onArtist = { id -> nav.navigate(Routes.artist(id)) { launchSingleTop = true } },
                )
            }
            // The id path segment is declared as a string and read back from the entry's
            // arguments.
            composable(
                route = "artist/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType }),
            ) { back ->
                val id = back.arguments!!.getString("id")!!
                // Play passes a lambda to playArtist that opens the player screen. When that
                // lambda runs is decided by playArtist.
                ArtistDetailScreen(
                    vm = vm,
                    artistId = id,
                    onPlay = {
                        vm.playArtist(id) {
                            nav.navigate("player") { launchSingleTop = true }
                        }
                    },
                    onAddSongs = {
                        nav.navigate(Routes.addSongs(id)) { launchSingleTop = true }
                    },
                    onBack = { nav.popBackStack() },
                )
            }
            // The artist id is carried over from the detail screen through Routes.addSongs, so
            // songs are searched for that artist.
            composable(
                route = "add-songs/{artistId}",
                arguments = listOf(navArgument("artistId") { type = NavType.StringType }),
            ) { back ->
                val artistId = back.arguments!!.getString("artistId")!!
                SongSearchScreen(vm = vm, artistId = artistId, onBack = { nav.popBackStack() })
            }
            // The mini-player is hidden while this route is shown.
            composable("player") { PlayerScreen(vm = vm) }
        }
    }
}
