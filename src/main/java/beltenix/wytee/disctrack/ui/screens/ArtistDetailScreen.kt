package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import beltenix.wytee.disctrack.data.local.NewReleaseEventEntity
import beltenix.wytee.disctrack.domain.logic.DiscTrackRules
import beltenix.wytee.disctrack.domain.model.ArtistStatus
import beltenix.wytee.disctrack.domain.model.UserTrack
import beltenix.wytee.disctrack.ui.components.ArtPlaceholder
import beltenix.wytee.disctrack.ui.components.ScreenColumn
import beltenix.wytee.disctrack.ui.components.SectionTitle
import beltenix.wytee.disctrack.ui.components.statusLabel
import beltenix.wytee.disctrack.ui.components.trackDetail
import beltenix.wytee.disctrack.ui.theme.DiscTokens
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** One library artist: details, the actions its status allows, my tracks and outstanding releases. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ArtistDetailScreen(
    vm: LibraryViewModel,
    artistId: String,
    onPlay: () -> Unit,
    onAddSongs: () -> Unit,
    onBack: () -> Unit,
) {
    val library by vm.library.collectAsState()
    val newReleases by vm.newReleases.collectAsState()
    val busy by vm.busy.collectAsState()
    val item = library.firstOrNull { it.artist.spotifyArtistId == artistId }
    var tracks by remember { mutableStateOf(emptyList<UserTrack>()) }
    var outstanding by remember { mutableStateOf(emptyList<NewReleaseEventEntity>()) }
    // The library and release lists change after every write, so both reloads follow them.
    LaunchedEffect(artistId, item, newReleases) {
        tracks = vm.repo.myTracks(vm.userId.value, artistId)
        outstanding = vm.repo.outstandingForArtist(vm.userId.value, artistId)
    }
    if (item == null) {
        Text("This artist is not in your library.", Modifier.padding(DiscTokens.ScreenPad))
        return
    }
    val a = item.artist
    val status = item.user.status
    ScreenColumn {
        ArtPlaceholder(a.name, DiscTokens.CardArt)
        Text(a.name, style = MaterialTheme.typography.headlineMedium)
        if (a.genres.isNotEmpty()) Text(a.genres.joinToString(", "))
        Text("${a.followers} followers", style = MaterialTheme.typography.bodySmall)
        Text(statusLabel(status), color = MaterialTheme.colorScheme.primary)
        if (item.user.hasNewMusic) Text("New music", color = MaterialTheme.colorScheme.tertiary)
        a.latestReleaseTitle?.let { Text("Latest release: $it" + (a.latestReleaseDate?.let { d -> " ($d)" } ?: "")) }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(DiscTokens.RowGap)) {
            if (DiscTrackRules.canStartExploring(status)) Button(onClick = { vm.startExploring(artistId) }) { Text("Start exploring") }
            if (status != ArtistStatus.COMPLETED) Button(onClick = { vm.complete(artistId) }) { Text("Complete") }
            if (status == ArtistStatus.COMPLETED) Button(onClick = { vm.undo(artistId) }) { Text("Undo") }
            if (status == ArtistStatus.EXPLORING) OutlinedButton(onClick = { vm.moveToUnlistened(artistId) }) { Text("Back to unlistened") }
            if (item.user.hasNewMusic || outstanding.isNotEmpty()) OutlinedButton(onClick = { vm.caughtUp(artistId) }) { Text("Caught up") }
            OutlinedButton(onClick = onPlay) { Text("Play") }
            OutlinedButton(onClick = onAddSongs) { Text("Add songs") }
            OutlinedButton(onClick = { vm.refreshArtist(artistId) }, enabled = !busy) { Text("Refresh") }
            OutlinedButton(onClick = { vm.archive(artistId); onBack() }) { Text("Archive") }
        }
        SectionTitle("My tracks")
        if (tracks.isEmpty()) Text("No songs added yet.")
        tracks.forEach { t ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(t.title)
                    Text(trackDetail(t.albumTitle, t.durationMs), style = MaterialTheme.typography.bodySmall)
                }
                IconButton(onClick = { vm.playTrack(t.spotifyTrackId) }) { Icon(Icons.Filled.PlayArrow, "Play ${t.title}") }
                IconButton(onClick = { vm.removeTrack(artistId, t.spotifyTrackId) }) { Icon(Icons.Filled.Delete, "Remove ${t.title}") }
            }
        }
        if (outstanding.isNotEmpty()) SectionTitle("New releases")
        outstanding.forEach { Text(it.title + (it.releaseDate?.let { d -> " · $d" } ?: "")) }
    }
}
