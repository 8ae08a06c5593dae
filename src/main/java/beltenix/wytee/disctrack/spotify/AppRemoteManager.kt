package beltenix.wytee.disctrack.spotify

import android.content.Context
import android.os.SystemClock
import com.spotify.android.appremote.api.ConnectionParams
import com.spotify.android.appremote.api.Connector
import com.spotify.android.appremote.api.SpotifyAppRemote
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.PlayerState
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import beltenix.wytee.disctrack.R

/**
 * The link to the Spotify app through the App Remote SDK. While connected it follows the player
 * state the app reports.
 */
class AppRemoteManager(private val context: Context) {

    /**
     * Starts as Disconnected, and only connect() moves it to Connecting.
     */
    private val _connection = MutableStateFlow<RemoteConnection>(RemoteConnection.Disconnected)
    val connection: StateFlow<RemoteConnection> = _connection.asStateFlow()

    /** The connected remote, or null while not connected. */
    @Volatile var remote: SpotifyAppRemote? = null
        private set

    private val _playerState = MutableStateFlow<PlayerState?>(null)
    /** The player state the Spotify app last reported; null while not connected. */
    val playerState: StateFlow<PlayerState?> = _playerState.asStateFlow()

    /** When [playerState] was reported, in [SystemClock.elapsedRealtime] ms. */
    @Volatile var playerStateAt = 0L
        private set

    private var subscription: Subscription<PlayerState>? = null

    /** Connects to the Spotify app and returns once connected or failed; [connection] tells which. */
    suspend fun connect() {
        // Both Disconnected and Failed start a new attempt.
        when (_connection.value) {
            RemoteConnection.Connected -> return
            // Another caller is connecting: wait for its outcome.
            RemoteConnection.Connecting -> {
                // Resolves on Connected, Failed or Disconnected, so a disconnect() during the
                // attempt also ends the wait.
                connection.first { it != RemoteConnection.Connecting }
                return
            }
            else -> _connection.value = RemoteConnection.Connecting
        }
        val params = ConnectionParams.Builder(context.getString(R.string.spotify_client_id))
            .setRedirectUri(REDIRECT_URI)
            .showAuthView(true)
            .build()
        // onFailure can arrive long after the coroutine resumed, when a live link drops, so each
        // callback resumes only while the continuation is still active.
        suspendCancellableCoroutine { cont ->
            SpotifyAppRemote.connect(context, params, object : Connector.ConnectionListener {
                override fun onConnected(appRemote: SpotifyAppRemote) {
                    remote = appRemote
                    subscription = appRemote.playerApi.subscribeToPlayerState().setEventCallback { state ->
                        playerStateAt = SystemClock.elapsedRealtime()
                        _playerState.value = state
                    }
                    _connection.value = RemoteConnection.Connected
                    if (cont.isActive) cont.resume(Unit)
                }

                // Also told when a link that was up drops.
                override fun onFailure(error: Throwable) {
                    // Cleared before Failed is published, so a watcher that sees Failed finds
                    // remote and playerState already null.
                    clear()
                    _connection.value = RemoteConnection.Failed(error.message ?: "Couldn't reach the Spotify app.")
                    if (cont.isActive) cont.resume(Unit)
                }
            })
        }
    }

    /** Ends the link to the Spotify app, if any. */
    fun disconnect() {
        remote?.let { SpotifyAppRemote.disconnect(it) }
        clear()
        _connection.value = RemoteConnection.Disconnected
    }

    /**
     * Cancelling the subscription stops reports from a dropped link from arriving after
     * playerState is set to null.
     */
    private fun clear() {
        subscription?.cancel()
        subscription = null
        remote = null
        _playerState.value = null
    }

    companion object {
        const val REDIRECT_URI = "disctrack://callback"
    }
}
