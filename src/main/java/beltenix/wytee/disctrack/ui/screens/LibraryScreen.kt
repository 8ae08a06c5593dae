/*
 * Lists the active library as tappable artist rows and, below them, archived entries with restore
 * and permanent-delete actions. Both lists come from view-model state flows, so after restore or
 * deletePermanent the screen redraws once the view model publishes new lists.
 */
package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import beltenix.wytee.disctrack.ui.components.ArtistRow
import beltenix.wytee.disctrack.ui.components.ScreenColumn
import beltenix.wytee.disctrack.ui.components.SectionTitle
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** The library's artists, then the archived ones with restore and delete for good. */
@Composable
fun LibraryScreen(vm: LibraryViewModel, onArtist: (String) -> Unit, onSearch: () -> Unit) {
    val library by vm.library.collectAsState()
    val archived by vm.archived.collectAsState()
    ScreenColumn {
        OutlinedButton(onClick = onSearch, modifier = Modifier.fillMaxWidth()) { Text("Find artists") }
        if (library.isEmpty()) Text("No artists yet.")
        library.forEach { ArtistRow(it) { onArtist(it.artist.spotifyArtistId) } }
        if (archived.isNotEmpty()) SectionTitle("Archived")
        // Each archived entry is destructured into two parts: the user's artist record and a
        // display name.
        archived.forEach { (ua, name) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank name falls back to the Spotify artist id, so an entry without a name
                // still shows its id.
                Text(name.ifBlank { ua.spotifyArtistId }, Modifier.weight(1f))
                TextButton(onClick = { vm.restore(ua.spotifyArtistId) }) { Text("Restore") }
                TextButton(onClick = { vm.deletePermanent(ua.spotifyArtistId) }) { Text("Delete for good") }
            }
        }
    }
}
