/*
 * Searches tracks within one artist and adds a tapped track to that artist's songs. Every query
 * change goes to vm.searchTracks with the artist id, and its callback replaces the local results.
 * The progress bar follows trackSearching, and the note shows the outcome of the last add.
 */
package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import beltenix.wytee.disctrack.ui.components.trackDetail
import beltenix.wytee.disctrack.domain.model.SearchedTrack
import beltenix.wytee.disctrack.ui.components.ResultRow
import beltenix.wytee.disctrack.ui.components.ScreenColumn
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** Searches one artist's tracks and adds picked ones to the artist's songs. */
@Composable
fun SongSearchScreen(vm: LibraryViewModel, artistId: String, onBack: () -> Unit) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf(emptyList<SearchedTrack>()) }
    var note by remember { mutableStateOf<String?>(null) }
    val searching by vm.trackSearching.collectAsState()
    ScreenColumn {
        // Each edit updates the query, clears the previous note and searches again; old results
        // stay on screen until the callback replaces them.
        OutlinedTextField(
            value = query,
            onValueChange = { q ->
                query = q
                note = null
                vm.searchTracks(artistId, q) { results = it }
            },
            label = { Text("Song title") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (searching) LinearProgressIndicator(Modifier.fillMaxWidth())
        note?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // Rows show no art, and their detail line comes from trackDetail with the album title and
        // duration. After an add, a null message from the view model shows Added plus the title.
        results.forEach { t ->
            ResultRow(t.title, trackDetail(t.albumTitle, t.durationMs), art = false) {
                vm.addTrack(artistId, t) { msg -> note = msg ?: "Added ${t.title}." }
            }
        }
    }
}
