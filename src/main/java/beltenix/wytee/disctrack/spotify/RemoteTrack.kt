package beltenix.wytee.disctrack.spotify

/** What the Spotify app is playing: [artists] maps artist uri to name. */
data class RemoteTrack(
    val uri: String,
    val title: String,
    val artists: Map<String, String>,
    val playing: Boolean,
    val durationMs: Long,
    val positionMs: Long,
)
