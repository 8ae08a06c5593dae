/*
 * Renders the home screen from five view-model state flows: the library, the up-next artist,
 * outstanding new releases, the busy flag and the last release-check time. Each flow is collected
 * as Compose state, so a change in any of them recomposes the column. Navigation is left to the
 * three callbacks, and the release check runs through the view model.
 */
package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import beltenix.wytee.disctrack.ui.components.ArtistRow
import beltenix.wytee.disctrack.ui.components.lastCheckLabel
import beltenix.wytee.disctrack.ui.components.ScreenColumn
import beltenix.wytee.disctrack.ui.components.SectionTitle
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** Up next, the new-release count, the release check and search. */
@Composable
fun HomeScreen(vm: LibraryViewModel, onArtist: (String) -> Unit, onSearch: () -> Unit, onNewReleases: () -> Unit) {
    val library by vm.library.collectAsState()
    val next by vm.upNext.collectAsState()
    val releases by vm.newReleases.collectAsState()
    val busy by vm.busy.collectAsState()
    val lastCheck by vm.lastReleaseCheck.collectAsState()
    ScreenColumn {
        SectionTitle("Up next")
        // The empty-library case is tested first, so an empty library shows the find-artists
        // prompt even when up next is also null.
        when {
            library.isEmpty() -> Text("Your library is empty. Find artists to start.")
            next == null -> Text("Nothing up next, every artist is done.")
            else -> next?.let { ArtistRow(it) { onArtist(it.artist.spotifyArtistId) } }
        }
        OutlinedButton(onClick = onNewReleases, modifier = Modifier.fillMaxWidth()) { Text("New releases (${releases.size})") }
        // Disabled while the view model reports busy, which blocks starting another check for that
        // time.
        Button(onClick = { vm.checkNewReleases() }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
            Text("Check for new releases now")
        }
        Text(lastCheckLabel(lastCheck))
        OutlinedButton(onClick = onSearch, modifier = Modifier.fillMaxWidth()) { Text("Find artists") }
    }
}
