package beltenix.wytee.disctrack.viewmodel

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.data.LibraryArtist
import beltenix.wytee.disctrack.data.LibraryStats
import beltenix.wytee.disctrack.data.local.NewReleaseEventEntity
import beltenix.wytee.disctrack.data.local.UserArtistEntity
import beltenix.wytee.disctrack.domain.model.Artist
import beltenix.wytee.disctrack.domain.model.SearchedTrack
import beltenix.wytee.disctrack.spotify.RemoteTrack
import beltenix.wytee.disctrack.sync.ImportWorker

class LibraryViewModel(app: Application) : AndroidViewModel(app) {
    internal val discApp = app as DiscTrackApp
    internal val repo = discApp.repo
    private val prefs = discApp.prefs

    /**
     * Eagerly keeps a current value readable from userId.value at all times. Until prefs emits,
     * actions and imports use the fallback id "local-spotify-user".
     */
    val userId = prefs.userId.stateIn(viewModelScope, SharingStarted.Eagerly, "local-spotify-user")
    val spotifyConnected = discApp.auth.authed
    val authMessage = discApp.auth.message
    val lastReleaseCheck = prefs.lastReleaseCheck.stateIn(viewModelScope, SharingStarted.Eagerly, 0L)
    val playbackConnected = RemoteUpFlow(discApp.appRemoteManager.connection)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val remoteConnection = discApp.appRemoteManager.connection

    /** id of the running/recorded playlist-import work, or null when idle. */
    val importWorkId = MutableStateFlow<UUID?>(null)
    /**
     * flatMapLatest drops the old WorkInfo stream whenever the id changes, so the UI only ever
     * shows progress for the latest import. A null id yields a null WorkInfo.
     */
    val importInfo: StateFlow<WorkInfo?> = importWorkId.flatMapLatest { id ->
        flow { emitWorkInfo(this, id) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun startPlaylistImport(playlistId: String) = viewModelScope.launch(Dispatchers.IO) {
        val wm = WorkManager.getInstance(getApplication<Application>())
        val unique = "playlist-import-$playlistId"
        fun unfinished() = try {
            // A lookup failure is treated as "no running import", so the flow falls through to
            // enqueueing. KEEP below then still prevents a second copy if one was in fact queued.
            wm.getWorkInfosForUniqueWork(unique).get().firstOrNull { !it.state.isFinished }
        } catch (_: Exception) { null }
        // Reuse an in-flight job for this playlist if one exists:
        // opening the same playlist twice must not spawn a duplicate import.
        val existing = unfinished()
        if (existing != null) {
            importWorkId.value = existing.id
            return@launch
        }
        val req = OneTimeWorkRequestBuilder<ImportWorker>()
            .setInputData(workDataOf("user" to userId.value, "playlist" to playlistId))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // KEEP: an import of this playlist that is already queued wins over the new request.
        wm.enqueueUniqueWork(unique, ExistingWorkPolicy.KEEP, req)
        // Under KEEP, when an unfinished import already holds this name, req is dropped and never
        // runs, so the id tracked is the unfinished one that holds the name. WorkManager runs this
        // lookup after the enqueue; a failed lookup falls back to req.id.
        importWorkId.value = unfinished()?.id ?: req.id
    }

    fun cancelImport() { importWorkId.value?.let { WorkManager.getInstance(getApplication<Application>()).cancelWorkById(it) } }

    /** Stops tracking the current import. */
    fun clearImport() { importWorkId.value = null }

    val message = MutableStateFlow<String?>(null)
    val searching = MutableStateFlow(false)
    val trackSearching = MutableStateFlow(false)
    val busy = MutableStateFlow(false)
    val playback = MutableStateFlow<RemoteTrack?>(null)

    // Serialises mutating actions so two rapid taps cannot interleave their writes.
    private val mutation = Mutex()

    // Bump to force reactive library reloads after a write.
    private val refreshTick = MutableStateFlow(0)
    fun refresh() { refreshTick.value++ }

    /** Maps an exception to a user-facing message. */
    fun report(e: Exception) {
        message.value = when (e) {
            is IOException -> "Cannot reach Spotify right now."
            else -> e.message ?: "That did not work, please try again."
        }
    }

    /** Run a mutating action through the single writer, then refresh or report. */
    fun action(block: suspend () -> Unit): Job =
        viewModelScope.launch {
            // block() runs under the lock, but refresh() and report() run after it is released, so
            // a slow reload never holds up the next queued action. Cancellation is rethrown so a
            // cleared scope stops quietly instead of surfacing as an error message.
            try { mutation.withLock { block() }; refresh() }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { report(e) }
        }

    fun beginSpotifyLogin(onMsg: (String) -> Unit) = action {
        // The callback receives the auth message as it stands right after beginLogin returns, or
        // an empty string when there is none.
        discApp.auth.beginLogin(); onMsg(discApp.auth.message.value ?: "")
    }

    fun logoutSpotify() = action {
        discApp.auth.logout(); discApp.appRemoteManager.disconnect(); playback.value = null
    }

    fun refreshSpotifyMode() = action { discApp.hybrid.refreshMode() }

    fun addArtist(artist: Artist, onMsg: (String?) -> Unit) = action {
        // busy is a single flag shared by addArtist, refreshArtist and checkNewReleases. The
        // finally block always clears it, including when the call fails.
        busy.value = true
        try { onMsg(repo.addArtist(userId.value, artist)) } finally { busy.value = false }
    }

    fun startExploring(id: String) = action { repo.startExploring(userId.value, id) }

    fun complete(id: String) = action { repo.completeArtist(userId.value, id) }

    fun undo(id: String) = action { repo.undoCompletion(userId.value, id) }

    fun moveToUnlistened(id: String) = action { repo.moveToUnlistened(userId.value, id) }

    fun caughtUp(id: String) = action { repo.markCaughtUp(userId.value, id) }

    fun archive(id: String) = action { repo.archive(userId.value, id) }

    fun restore(id: String) = action { repo.restore(userId.value, id) }

    fun deletePermanent(id: String) = action { repo.deletePermanent(userId.value, id) }

    fun refreshArtist(id: String) = action {
        busy.value = true
        try { repo.refreshArtist(userId.value, id) } finally { busy.value = false }
    }

    fun checkNewReleases() = action {
        busy.value = true
        try { discApp.sync.syncNow(userId.value, force = true); message.value = "Release check finished." }
        finally { busy.value = false }
    }

    private var searchJob: Job? = null
    /** Catalog search: cancels the in-flight call on every new query. */
    fun search(q: String, onResult: (List<Pair<Artist, String?>>) -> Unit) {
        // A cancelled job leaves searching alone, even when its finally block runs late after a
        // network call, so the indicator reflects the latest query.
        searchJob?.cancel()
        searchJob = viewModelScope.launch { SearchAction(onResult, this@LibraryViewModel, q)() }
    }

    private var trackSearchJob: Job? = null
    /**
     * Cancel-in-flight discography search (same contract as [search]): a superseded
     * query's lookup is aborted and emits nothing, so a slower earlier response can
     * never overwrite a later query's results.
     */
    fun searchTracks(artistId: String, q: String, onResult: (List<SearchedTrack>) -> Unit) {
        trackSearchJob?.cancel()
        trackSearchJob = viewModelScope.launch { runTrackSearch(q, artistId, onResult) }
    }

    /** Add a track picked from search; onMsg gets null when it was added. */
    fun addTrack(artistId: String, track: SearchedTrack, onMsg: (String?) -> Unit) = action {
        AddTrackAction(onMsg, this, artistId, track)()
    }

    fun removeTrack(artistId: String, trackId: String) = action { repo.removeTrack(userId.value, artistId, trackId) }

    fun connectPlayback() = action { discApp.playbackEngine.connect() }

    /** Run a playback action, reporting failure, then signal readiness. */
    fun playArtist(id: String, onReady: () -> Unit = {}) = action {
        // Because this goes through action, playback waits behind any pending library write held
        // by the mutex.
        try { discApp.playbackEngine.playArtist(id) }
        catch (e: CancellationException) { throw e }
        catch (e: Exception) { report(e) }
        onReady()
    }

    fun playTrack(trackId: String) = action {
        discApp.playbackEngine.playUri("spotify:track:$trackId")
        message.value = "Playing on Spotify."
    }

    // Announces the transport command, then sends it to the player.
    fun transport(command: String) = action {
        // An unknown command clears the message; sendTransport resumes playback for it.
        message.value = when (command) {
            "previous" -> "Going back."; "resume" -> "Playing."
            "pause" -> "Pausing."; "next" -> "Skipping."; else -> null
        }
        sendTransport(command)
    }

    fun openSpotifyApp() {
        val ctx = getApplication<Application>()
        try {
            // If the Spotify app is not installed, this falls back to the web player. NEW_TASK is
            // required because startActivity is called from the application context, not an
            // Activity.
            val intent = ctx.packageManager.getLaunchIntentForPackage("com.spotify.music")
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            } else {
                val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://open.spotify.com"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(web)
            }
        } catch (e: Exception) {
            message.value = "Couldn't open Spotify: ${e.message ?: "unknown error"}"
        }
    }

    suspend fun observePlayback() {
        discApp.playbackEngine.nowPlaying.collect { track ->
            if (coroutineContext.isActive) {
                playback.value = track
            }
        }
    }

    // Emits the current user whenever the user, the refresh tick or the stored data changes.
    private val changes: Flow<String> = combine(prefs.userId, refreshTick) { u, _ -> u }
        .flatMapLatest { u -> flow { emitLibraryChanges(this, u) } }

    /**
     * library, stats, newReleases and archived each collect changes separately, so every emission
     * runs one repo query per list.
     */
    val library: StateFlow<List<LibraryArtist>> = LibraryArtistsFlow(changes, this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val stats: StateFlow<LibraryStats?> = StatsFlow(changes, this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val newReleases: StateFlow<List<NewReleaseEventEntity>> = NewReleasesFlow(changes, this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val archived: StateFlow<List<Pair<UserArtistEntity, String>>> = ArchivedArtistsFlow(changes, this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * This relies on the order of library. An empty list, or one where every artist is done, gives
     * null.
     */
    val upNext: StateFlow<LibraryArtist?> = UpNextFlow(library)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch { spotifyConnected.collect(ConnectedCollector(this@LibraryViewModel)) }

        viewModelScope.launch { prefs.userId.collect(PlaybackResetCollector(this@LibraryViewModel)) }
    }

}
