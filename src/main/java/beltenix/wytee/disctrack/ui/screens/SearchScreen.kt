/*
 * Lets the user type an artist name, shows matching artists with their library status, and adds a
 * tapped artist. Each keystroke is passed to the view model's search, whose callback replaces the
 * local results. The query, results and note live in remembered state, and the progress bar
 * follows the view model's searching flag.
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
import beltenix.wytee.disctrack.domain.model.Artist
import beltenix.wytee.disctrack.ui.components.ResultRow
import beltenix.wytee.disctrack.ui.components.ScreenColumn
import beltenix.wytee.disctrack.ui.components.statusLabel
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** Artist search (debounced in the view model): results with their library status and Add. */
@Composable
fun SearchScreen(vm: LibraryViewModel, onBack: () -> Unit) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf(emptyList<Pair<Artist, String?>>()) }
    var note by remember { mutableStateOf<String?>(null) }
    val searching by vm.searching.collectAsState()
    ScreenColumn {
        // Each change updates the query, clears the last add note and starts a search; the results
        // change only when the view model calls back.
        OutlinedTextField(
            value = query,
            onValueChange = { q ->
                query = q
                note = null
                vm.search(q) { results = it }
            },
            label = { Text("Artist name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (searching) LinearProgressIndicator(Modifier.fillMaxWidth())
        note?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // When statusLabel returns null, the row has no library line. After an add, the note shows
        // the view model's message, or Added plus the name when that message is null.
        results.forEach { (artist, status) ->
            ResultRow(artist.name, statusLabel(status)?.let { "In library: $it" }, art = true) {
                vm.addArtist(artist) { msg -> note = msg ?: "Added ${artist.name}." }
            }
        }
    }
}
