/*
 * Shows the track the view model reports, with a progress bar and previous, play/pause and next
 * buttons. While playback is disconnected, it also shows connect and open-Spotify buttons. Both
 * the track and the connection flag are collected from the view model. Every button calls a
 * view-model method, and transport commands are passed as the strings previous, pause, resume and
 * next.
 */
package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import beltenix.wytee.disctrack.domain.logic.DiscTrackRules
import beltenix.wytee.disctrack.ui.components.ArtPlaceholder
import beltenix.wytee.disctrack.ui.theme.DiscTokens
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** What the Spotify app plays, with previous / play-pause / next; connect and open Spotify when not connected. */
@Composable
fun PlayerScreen(vm: LibraryViewModel) {
    val track by vm.playback.collectAsState()
    val connected by vm.playbackConnected.collectAsState()
    Column(
        Modifier.fillMaxSize().padding(DiscTokens.LooseGap),
        verticalArrangement = Arrangement.spacedBy(DiscTokens.CompactGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The connect block sits above the track rather than replacing it, so a track still shows
        // if one is reported while disconnected.
        if (!connected) {
            Text("Playback is not connected to the Spotify app.")
            Button(onClick = { vm.connectPlayback() }) { Text("Connect playback") }
            OutlinedButton(onClick = { vm.openSpotifyApp() }) { Text("Open Spotify") }
        }
        // Copying the delegated state into a local lets Kotlin smart-cast it to non-null in the
        // else branch.
        val t = track
        if (t == null) Text("Nothing is playing.") else {
            ArtPlaceholder(t.title, DiscTokens.HeroArt)
            Text(t.title, style = MaterialTheme.typography.headlineMedium)
            Text(t.artists.values.joinToString(", "))
            // The bar and times are skipped when the duration is zero or negative, which also
            // keeps the progress division from dividing by zero.
            if (t.durationMs > 0) {
                // Progress is position over duration, clamped to 0..1. For example, 90,000 ms into
                // a 180,000 ms track gives 0.5, and a position past the end still shows a full
                // bar.
                LinearProgressIndicator(
                    progress = { (t.positionMs.toFloat() / t.durationMs).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                )
                Text("${DiscTrackRules.formatDuration(t.positionMs)} / ${DiscTrackRules.formatDuration(t.durationMs)}")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(DiscTokens.SectionGap)) {
                IconButton(onClick = { vm.transport("previous") }) { Icon(Icons.Filled.SkipPrevious, "Previous") }
                // The button sends pause while the track plays and resume otherwise; the icon and
                // its description follow the same flag.
                IconButton(onClick = { vm.transport(if (t.playing) "pause" else "resume") }) {
                    Icon(if (t.playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (t.playing) "Pause" else "Play")
                }
                IconButton(onClick = { vm.transport("next") }) { Icon(Icons.Filled.SkipNext, "Next") }
            }
        }
    }
}
