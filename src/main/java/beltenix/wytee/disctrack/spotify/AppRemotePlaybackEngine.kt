/*
 * Carries out playback commands by sending each one to the Spotify app's player held by
 * AppRemoteManager, and turns that manager's player state into RemoteTrack values. Each command
 * looks up the PlayerApi afresh and suspends until the app answers. So a call made while not
 * connected throws at once, and an error from the app is thrown to the caller. projected estimates
 * the live position from the last report plus the time since it.
 */
package beltenix.wytee.disctrack.spotify

import android.os.SystemClock
import com.spotify.android.appremote.api.PlayerApi
import com.spotify.protocol.client.CallResult
import com.spotify.protocol.types.PlayerState
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine

/** Plays through the Spotify app's player, reached by [appRemoteManager]. */
class AppRemotePlaybackEngine(private val appRemoteManager: AppRemoteManager) : PlaybackEngine {

    override val nowPlaying: Flow<RemoteTrack?> = appRemoteManager.playerState.map { it?.toRemoteTrack() }

    /** Throws with the reason when the Spotify app can't be reached. */
    override suspend fun connect() {
        // The manager returns on failure as well as on success, so the outcome is read from
        // connection afterwards.
        appRemoteManager.connect()
        (appRemoteManager.connection.value as? RemoteConnection.Failed)?.let { throw IllegalStateException(it.reason) }
    }

    /**
     * Builds a spotify:artist: URI from the id and plays it through playUri.
     */
    override suspend fun playArtist(id: String) = playUri("spotify:artist:$id")

    override suspend fun playUri(uri: String) {
        player().play(uri).awaitResult()
    }

    override suspend fun skipPrevious() {
        player().skipPrevious().awaitResult()
    }

    override suspend fun skipNext() {
        player().skipNext().awaitResult()
    }

    override suspend fun pause() {
        player().pause().awaitResult()
    }

    override suspend fun resume() {
        player().resume().awaitResult()
    }

    override fun projected(): RemoteTrack? {
        // While playing, adds the time since the last report. Position 30000 ms reported 2000 ms
        // ago gives 32000, capped at durationMs when that is positive. A paused track is returned
        // unchanged.
        val track = appRemoteManager.playerState.value?.toRemoteTrack() ?: return null
        if (!track.playing) return track
        val position = track.positionMs + SystemClock.elapsedRealtime() - appRemoteManager.playerStateAt
        return track.copy(positionMs = if (track.durationMs > 0) position.coerceAtMost(track.durationMs) else position)
    }

    /**
     * The remote is read on each call, so a link that has dropped since connect makes the command
     * throw.
     */
    private fun player(): PlayerApi = appRemoteManager.remote?.playerApi
        ?: throw IllegalStateException("Spotify isn't connected. Connect it to play.")

    /** Waits for a call to the Spotify app, throwing its error. */
    private suspend fun <T> CallResult<T>.awaitResult(): T = suspendCancellableCoroutine { cont ->
        setResultCallback { cont.resume(it) }
        setErrorCallback { cont.resumeWithException(it) }
    }

    /** Null while nothing is loaded. */
    private fun PlayerState.toRemoteTrack(): RemoteTrack? {
        // A state with no track loaded maps to null rather than to an empty track.
        val t = track ?: return null
        return RemoteTrack(
            uri = t.uri,
            title = t.name,
            artists = t.artists.associate { it.uri to it.name },
            playing = !isPaused,
            durationMs = t.duration,
            positionMs = playbackPosition,
        )
    }
}
