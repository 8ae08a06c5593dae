package beltenix.wytee.disctrack.spotify

import kotlinx.coroutines.flow.Flow

/** Plays through the Spotify app. */
interface PlaybackEngine {
    /** The track playing now, or null when nothing plays or the app is not connected. */
    val nowPlaying: Flow<RemoteTrack?>

    suspend fun connect()
    suspend fun playArtist(id: String)
    suspend fun playUri(uri: String)
    suspend fun skipPrevious()
    suspend fun skipNext()
    suspend fun pause()
    suspend fun resume()

    /** The last reported track with its position carried forward to now. */
    fun projected(): RemoteTrack?
}
