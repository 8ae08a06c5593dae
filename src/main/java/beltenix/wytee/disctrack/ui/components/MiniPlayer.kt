package beltenix.wytee.disctrack.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import beltenix.wytee.disctrack.ui.theme.DiscTokens

/**
 * The bar above the tabs while something plays: art placeholder ([artwork] is a URL and is not
 * loaded), title, artist and play/pause; a tap elsewhere expands to the player.
 */
@Composable
fun MiniPlayer(
    title: String,
    artist: String,
    artwork: String?,
    playing: Boolean,
    progressFraction: Float?,
    onToggle: () -> Unit,
    onExpand: () -> Unit,
) {
    Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth().clickable(onClickLabel = "Open player", onClick = onExpand)) {
        Column {
            progressFraction?.let { LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth()) }
            Row(
                Modifier.padding(horizontal = DiscTokens.ScreenPad, vertical = DiscTokens.MicroGap),
                horizontalArrangement = Arrangement.spacedBy(DiscTokens.CompactGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ArtPlaceholder(title, 40.dp)
                Column(Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(artist, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                IconButton(onClick = onToggle) {
                    Icon(
                        if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        if (playing) "Pause" else "Play",
                    )
                }
            }
        }
    }
}
