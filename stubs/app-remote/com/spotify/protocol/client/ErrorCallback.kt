// Stand-in for the Spotify App Remote SDK's ErrorCallback (see com/spotify/android/appremote/api/SpotifyAppRemote.kt).
package com.spotify.protocol.client

/** Stand-in: told why a call failed. */
fun interface ErrorCallback {
    fun onError(error: Throwable)
}
