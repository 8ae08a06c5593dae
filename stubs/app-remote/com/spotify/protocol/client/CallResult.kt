// Stand-in for the Spotify App Remote SDK's CallResult (see com/spotify/android/appremote/api/SpotifyAppRemote.kt):
// the stand-in's calls finish at once, so a callback set afterwards is answered straight away.
package com.spotify.protocol.client

/** Stand-in: the outcome of one call to the Spotify app, [data] or [error]. */
class CallResult<T> internal constructor(private val data: T?, private val error: Throwable?) {

    @Suppress("UNCHECKED_CAST")
    fun setResultCallback(callback: ResultCallback<T>): CallResult<T> = apply {
        if (error == null) callback.onResult(data as T)
    }

    fun setErrorCallback(callback: ErrorCallback): CallResult<T> = apply {
        error?.let { callback.onError(it) }
    }

    fun interface ResultCallback<T> {
        fun onResult(data: T)
    }
}
