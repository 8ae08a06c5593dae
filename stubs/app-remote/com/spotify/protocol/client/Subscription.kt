// Stand-in for the Spotify App Remote SDK's Subscription (see com/spotify/android/appremote/api/SpotifyAppRemote.kt).
package com.spotify.protocol.client

/** Stand-in: a stream of events from the Spotify app; the current value comes first. */
class Subscription<T> internal constructor(
    private val current: () -> T,
    private val onCancel: (Subscription<T>) -> Unit,
) {
    private var callback: EventCallback<T>? = null

    fun setEventCallback(callback: EventCallback<T>): Subscription<T> = apply {
        this.callback = callback
        callback.onEvent(current())
    }

    fun cancel() {
        callback = null
        onCancel(this)
    }

    internal fun deliver(event: T) {
        callback?.onEvent(event)
    }

    fun interface EventCallback<T> {
        fun onEvent(data: T)
    }
}
