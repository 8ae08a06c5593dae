// Stand-in for the Spotify App Remote SDK's Connector (see SpotifyAppRemote.kt): only its listener.
package com.spotify.android.appremote.api

/** Stand-in: holds the connection listener. */
interface Connector {
    /** Told once the link is up, or why it failed or dropped. */
    interface ConnectionListener {
        fun onConnected(appRemote: SpotifyAppRemote)
        fun onFailure(error: Throwable)
    }
}
