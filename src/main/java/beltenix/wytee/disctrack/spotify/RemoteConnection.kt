package beltenix.wytee.disctrack.spotify

/** The state of the link to the Spotify app (App Remote). */
sealed class RemoteConnection {
    object Disconnected : RemoteConnection()
    object Connecting : RemoteConnection()
    object Connected : RemoteConnection()
    data class Failed(val reason: String) : RemoteConnection()
}
