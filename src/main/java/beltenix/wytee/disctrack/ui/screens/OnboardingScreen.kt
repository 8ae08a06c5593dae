/*
 * Builds the first-run screen: a welcome text, a Spotify connect button or a connected note, any
 * auth error, a search shortcut and Get started. Connection state and the auth message are
 * collected from the view model. Get started stores the onboarded flag in preferences and only
 * then navigates home.
 */
package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import beltenix.wytee.disctrack.data.UserPreferences
import beltenix.wytee.disctrack.ui.theme.DiscTokens
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** First run: a welcome, Connect Spotify, find artists, and get started (stores onboarded). */
@Composable
fun OnboardingScreen(vm: LibraryViewModel, onSearch: () -> Unit, onHome: () -> Unit) {
    val connected by vm.spotifyConnected.collectAsState()
    val authMessage by vm.authMessage.collectAsState()
    Column(
        Modifier.fillMaxSize().padding(DiscTokens.LooseGap),
        verticalArrangement = Arrangement.spacedBy(DiscTokens.CompactGap),
    ) {
        Text("Welcome to DiscTrack", style = MaterialTheme.typography.headlineMedium)
        Text("Keep the artists you mean to listen through, move each from Unlistened to Exploring to Completed, and hear when they release something new.")
        // The connect button shows only while not connected. beginSpotifyLogin gets an empty
        // callback, so the outcome reaches this screen only through the spotifyConnected and
        // authMessage flows.
        if (connected) Text("Spotify connected.")
        else Button(onClick = { vm.beginSpotifyLogin {} }, modifier = Modifier.fillMaxWidth()) { Text("Connect Spotify") }
        authMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        OutlinedButton(onClick = onSearch, modifier = Modifier.fillMaxWidth()) { Text("Find artists") }
        Button(
            onClick = {
                // The view model's scope resumes on the main thread, where navigation must run.
                vm.viewModelScope.launch {
                    // The flag is written before onHome runs, so home is reached only after the
                    // preference is stored. AppStartTest shows that a stored true makes the app
                    // start at Home.
                    vm.discApp.prefs.set(UserPreferences.ONBOARDED, true)
                    onHome()
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Get started") }
    }
}
