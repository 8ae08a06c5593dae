/*
 * Builds the settings screen from two sources: preference flows read through vm.discApp.prefs, and
 * view-model state flows for Spotify, playback, playlist import and the release check. Preference
 * changes are written in coroutines on a composition-bound scope. The digest toggle and the time
 * setter also reschedule DigestWorker after writing. The playlist import is shown from a
 * WorkManager WorkInfo, whose progress data drives a bar while the work runs and whose output data
 * supplies the final message.
 */
package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.work.WorkInfo
import kotlinx.coroutines.launch
import beltenix.wytee.disctrack.data.UserPreferences
import beltenix.wytee.disctrack.notifications.DigestWorker
import beltenix.wytee.disctrack.spotify.RemoteConnection
import beltenix.wytee.disctrack.ui.components.lastCheckLabel
import beltenix.wytee.disctrack.ui.components.ScreenColumn
import beltenix.wytee.disctrack.ui.components.SectionTitle
import beltenix.wytee.disctrack.ui.theme.DiscTokens
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** Theme, accent, digest and notifications, Spotify, playback, playlist import and the release check. */
@Composable
fun SettingsScreen(vm: LibraryViewModel) {
    val prefs = vm.discApp.prefs
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These initial values are used until each preference flow first emits, so the first frame
    // shows these defaults.
    val theme by prefs.theme.collectAsState("SYSTEM")
    val accent by prefs.accent.collectAsState("FOREST")
    val digest by prefs.digestEnabled.collectAsState(false)
    val digestTime by prefs.digestTime.collectAsState("09:00")
    // remember keeps the same flow across recompositions; without it, each recomposition would
    // call notificationEnabled again and collectAsState would restart on a new flow.
    val notifNew by remember { prefs.notificationEnabled(UserPreferences.NOTIF_NEW) }.collectAsState(true)
    val notifContinue by remember { prefs.notificationEnabled(UserPreferences.NOTIF_CONTINUE) }.collectAsState(true)
    val connected by vm.spotifyConnected.collectAsState()
    val authMessage by vm.authMessage.collectAsState()
    val remote by vm.remoteConnection.collectAsState()
    val info by vm.importInfo.collectAsState()
    val busy by vm.busy.collectAsState()
    val lastCheck by vm.lastReleaseCheck.collectAsState()
    // rememberSaveable keeps the typed text across configuration changes such as rotation.
    var timeText by rememberSaveable { mutableStateOf("") }
    var playlist by rememberSaveable { mutableStateOf("") }
    ScreenColumn {
        SectionTitle("Theme")
        Row(horizontalArrangement = Arrangement.spacedBy(DiscTokens.RowGap)) {
            // A chip is selected when the stored key matches it, and a tap writes that chip's key.
            listOf("SYSTEM" to "System", "LIGHT" to "Light", "DARK" to "Dark").forEach { (key, label) ->
                FilterChip(theme == key, { scope.launch { prefs.set(UserPreferences.THEME, key) } }, { Text(label) })
            }
        }
        SectionTitle("Accent")
        Row(horizontalArrangement = Arrangement.spacedBy(DiscTokens.RowGap)) {
            DiscTokens.Accent.entries.forEach { a ->
                FilterChip(accent == a.name, { scope.launch { prefs.set(UserPreferences.ACCENT, a.name) } }, { Text(a.label) })
            }
        }

        SectionTitle("Notifications")
        SwitchLine("Weekly digest on Saturday", digest) {
            // The preference is written before scheduleSaturday runs in the same coroutine, so
            // scheduling happens after the new value is stored.
            scope.launch { prefs.set(UserPreferences.DIGEST_ENABLED, it); DigestWorker.scheduleSaturday(context) }
        }
        // The time field shows only while the digest is on. Set time is disabled while the field
        // is blank; otherwise it stores the trimmed text and reschedules.
        if (digest) Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = timeText, onValueChange = { timeText = it }, singleLine = true,
                label = { Text("Digest time (HH:mm), now $digestTime") }, modifier = Modifier.weight(1f),
            )
            TextButton(onClick = {
                scope.launch { prefs.set(UserPreferences.DIGEST_TIME, timeText.trim()); DigestWorker.scheduleSaturday(context) }
            }, enabled = timeText.isNotBlank()) { Text("Set time") }
        }
        SwitchLine("New release alerts", notifNew) { scope.launch { prefs.set(UserPreferences.NOTIF_NEW, it) } }
        SwitchLine("Keep exploring reminders", notifContinue) { scope.launch { prefs.set(UserPreferences.NOTIF_CONTINUE, it) } }

        SectionTitle("Spotify")
        Text(if (connected) "Connected to Spotify." else "Not connected to Spotify.")
        if (connected) OutlinedButton(onClick = { vm.logoutSpotify() }) { Text("Disconnect Spotify") }
        else Button(onClick = { vm.beginSpotifyLogin {} }) { Text("Connect Spotify") }
        authMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The when has no else branch, so as an expression it compiles only while these four cases
        // cover RemoteConnection; a new case needs a label here.
        Text(
            "Playback: " + when (val r = remote) {
                RemoteConnection.Connected -> "connected"
                RemoteConnection.Connecting -> "connecting…"
                RemoteConnection.Disconnected -> "not connected"
                is RemoteConnection.Failed -> "failed, ${r.reason}"
            },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(DiscTokens.RowGap)) {
            OutlinedButton(onClick = { vm.connectPlayback() }) { Text("Connect playback") }
            OutlinedButton(onClick = { vm.openSpotifyApp() }) { Text("Open Spotify") }
        }

        SectionTitle("Import a playlist")
        OutlinedTextField(
            value = playlist, onValueChange = { playlist = it }, singleLine = true,
            label = { Text("Playlist link or id") }, modifier = Modifier.fillMaxWidth(),
        )
        // running is false when there is no WorkInfo, so the button is enabled before any import.
        // It is disabled only while a known work has not finished.
        val running = info?.state?.isFinished == false
        // playlistId takes the id after playlist/ or playlist:. For example, a link ending
        // playlist/abc123?si=x gives abc123, because the group stops at the ?. Input with no match
        // is used trimmed.
        Button(onClick = { vm.startPlaylistImport(playlistId(playlist)) }, enabled = playlist.isNotBlank() && !running) {
            Text("Import artists")
        }
        info?.let { wi ->
            if (!wi.state.isFinished) {
                // done and total default to 0 in the progress data. A total of 0 gives an
                // indeterminate bar and the waiting text. For example, done 3 and total 12 give a
                // quarter-full bar and Imported 3 of 12.
                val done = wi.progress.getInt("done", 0)
                val total = wi.progress.getInt("total", 0)
                if (total > 0) LinearProgressIndicator(progress = { done.toFloat() / total }, modifier = Modifier.fillMaxWidth())
                else LinearProgressIndicator(Modifier.fillMaxWidth())
                // The current item is appended as ", now …" only when it is present and not blank.
                Text(
                    if (total > 0) "Imported $done of $total" + (wi.progress.getString("current")?.takeIf { it.isNotBlank() }?.let { ", now $it" } ?: "")
                    else "Waiting to start the import…",
                )
                TextButton(onClick = { vm.cancelImport() }) { Text("Cancel import") }
            } else {
                // A finished work's message output is shown first. Without one, a cancelled state
                // and any other finished state each get their own fallback text.
                Text(
                    wi.outputData.getString("message")
                        ?: if (wi.state == WorkInfo.State.CANCELLED) "Import cancelled." else "The import did not finish.",
                )
                TextButton(onClick = { vm.clearImport() }) { Text("Clear") }
            }
        }

        SectionTitle("Release check")
        Button(onClick = { vm.checkNewReleases() }, enabled = !busy) { Text("Check for new releases now") }
        Text(lastCheckLabel(lastCheck))
    }
}

/** The id from a playlist id, an open.spotify.com link or a spotify:playlist: uri. */
private fun playlistId(input: String): String =
    Regex("playlist[/:]([A-Za-z0-9]+)").find(input)?.groupValues?.get(1) ?: input.trim()

/**
 * Lays out a full-width row: the label takes the spare width and a switch sits at the end. The
 * switch shows checked as given and passes each toggle to onChange without holding state itself.
 */
@Composable
private fun SwitchLine(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
