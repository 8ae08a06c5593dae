package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import beltenix.wytee.disctrack.domain.logic.DiscTrackRules
import beltenix.wytee.disctrack.domain.model.SearchedTrack
import beltenix.wytee.disctrack.ui.theme.DiscTokens
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** Searches one artist's tracks and adds picked ones to the artist's songs. */
@Composable
fun SongSearchScreen(vm: LibraryViewModel, artistId: String, onBack: () -> Unit) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf(emptyList<SearchedTrack>()) }
    var note by remember { mutableStateOf<String?>(null) }
    val searching by vm.trackSearching.collectAsState()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(DiscTokens.ScreenPad),
        verticalArrangement = Arrangement.spacedBy(DiscTokens.RowGap),
    ) {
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
        results.forEach { t ->
            Row(horizontalArrangement = Arrangement.spacedBy(DiscTokens.CompactGap), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(t.title, style = MaterialTheme.typography.titleMedium)
                    Text(
                        listOfNotNull(t.albumTitle, DiscTrackRules.formatDuration(t.durationMs)).joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Button(onClick = { vm.addTrack(artistId, t) { msg -> note = msg ?: "Added ${t.title}." } }) { Text("Add") }
            }
        }
    }
}
