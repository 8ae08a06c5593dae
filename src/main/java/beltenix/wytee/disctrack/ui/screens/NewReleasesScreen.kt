/*
 * Shows outstanding release events grouped by artist id. Each group has the artist's name and a
 * Caught up button above one tappable row per release. Names are looked up in the library state. A
 * tap on a release row opens that artist, and Caught up hands the artist id to the view model.
 */
package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import beltenix.wytee.disctrack.ui.components.ArtPlaceholder
import beltenix.wytee.disctrack.ui.components.ScreenColumn
import beltenix.wytee.disctrack.ui.theme.DiscTokens
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** Outstanding new releases grouped by artist; a tap opens the artist, Caught up clears them. */
@Composable
fun NewReleasesScreen(vm: LibraryViewModel, onArtist: (String) -> Unit) {
    val releases by vm.newReleases.collectAsState()
    val library by vm.library.collectAsState()
    ScreenColumn {
        if (releases.isEmpty()) Text("You're all caught up.")
        // groupBy keeps first-appearance order, so events for A, B, A give group A with two rows,
        // then group B.
        releases.groupBy { it.spotifyArtistId }.forEach { (artistId, events) ->
            val name = library.firstOrNull { it.artist.spotifyArtistId == artistId }?.artist?.name ?: artistId
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                TextButton(onClick = { vm.caughtUp(artistId) }) { Text("Caught up") }
            }
            events.forEach { e ->
                Row(
                    Modifier.fillMaxWidth().clickable { onArtist(artistId) },
                    horizontalArrangement = Arrangement.spacedBy(DiscTokens.CompactGap),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ArtPlaceholder(e.title)
                    Column {
                        Text(e.title)
                        // listOfNotNull drops a null release date, so the caption is either the
                        // name alone or name · date.
                        Text(listOfNotNull(name, e.releaseDate).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
