package beltenix.wytee.disctrack.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import beltenix.wytee.disctrack.data.LibraryArtist
import beltenix.wytee.disctrack.domain.logic.DiscTrackRules
import beltenix.wytee.disctrack.domain.model.ArtistStatus
import beltenix.wytee.disctrack.ui.theme.DiscTokens

/** The scrolling, padded column the screens sit in. */
@Composable
fun ScreenColumn(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(DiscTokens.ScreenPad),
        verticalArrangement = Arrangement.spacedBy(DiscTokens.RowGap),
        content = content,
    )
}

/** A search result: art when [art], the title, a detail line and Add. */
@Composable
fun ResultRow(title: String, detail: String?, art: Boolean, onAdd: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(DiscTokens.CompactGap), verticalAlignment = Alignment.CenterVertically) {
        if (art) ArtPlaceholder(title)
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            detail?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        Button(onClick = onAdd) { Text("Add") }
    }
}

/** Stands in for art (images are URLs and nothing loads them): a coloured square with the initial. */
@Composable
fun ArtPlaceholder(name: String, size: Dp = DiscTokens.RowArt) {
    Box(
        Modifier.size(size).background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(DiscTokens.ControlRadius)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            name.take(1).uppercase(),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

/** One library artist: art, name, status, songs added and the new-music mark; a tap opens it. */
@Composable
fun ArtistRow(item: LibraryArtist, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = DiscTokens.MicroGap),
        horizontalArrangement = Arrangement.spacedBy(DiscTokens.CompactGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtPlaceholder(item.artist.name)
        Column(Modifier.weight(1f)) {
            Text(item.artist.name, style = MaterialTheme.typography.titleMedium)
            Text(
                statusLabel(item.user.status) + " · " + songsLabel(item.songsAdded),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (item.user.hasNewMusic) {
            Text("New music", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.tertiary)
        }
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = DiscTokens.RowGap))
}

fun statusLabel(status: ArtistStatus): String = when (status) {
    ArtistStatus.UNLISTENED -> "Unlistened"
    ArtistStatus.EXPLORING -> "Exploring"
    ArtistStatus.COMPLETED -> "Completed"
}

/** A stored status string as shown in search results; null means not in the library. */
fun statusLabel(stored: String?): String? = when (stored) {
    null -> null
    "ARCHIVED" -> "Archived"
    else -> statusLabel(DiscTrackRules.parseStatus(stored))
}

fun songsLabel(n: Int) = if (n == 1) "1 song" else "$n songs"

/** A track's album and length, as search results and My tracks show them. */
fun trackDetail(albumTitle: String?, durationMs: Long): String =
    listOfNotNull(albumTitle, DiscTrackRules.formatDuration(durationMs)).joinToString(" · ")

/** The last release check as shown on Home and in Settings. */
fun lastCheckLabel(ms: Long): String =
    if (ms <= 0L) "Last check: never"
    else "Last check: " + SimpleDateFormat("d MMM yyyy, HH:mm:ss", Locale.US).format(Date(ms))
