// Stand-in for the Spotify App Remote SDK's PlayerApi (see SpotifyAppRemote.kt): the Spotify app's player,
// kept as plain state (what plays, paused or not, where) and reported to subscribers on each change.
package com.spotify.android.appremote.api

import android.os.SystemClock
import com.spotify.protocol.client.CallResult
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.Empty
import com.spotify.protocol.types.PlayerState
import com.spotify.protocol.types.Track

/**
 * Stand-in: plays from [catalog]. An artist uri plays the artist's first track, a track uri that
 * track; next and previous walk that artist's tracks and stop at either end. The position runs
 * on while playing, up to the track's duration.
 */
class PlayerApi internal constructor(private val catalog: StubCatalog) {
    private var queue: List<Track> = emptyList()
    private var index = 0
    private var paused = true
    private var positionMs = 0L // at [since]
    private var since = 0L
    private val subscribers = mutableListOf<Subscription<PlayerState>>()

    fun play(uri: String): CallResult<Empty> {
        // Only uris in stubs/catalog.json resolve here, not the whole Spotify catalogue.
        val (tracks, at) = catalog.resolve(uri)
            ?: return CallResult(null, IllegalArgumentException("Spotify has nothing to play for $uri."))
        queue = tracks
        return moveTo(at)
    }

    fun pause(): CallResult<Empty> {
        if (!paused) {
            positionMs = position()
            paused = true
            report()
        }
        return done()
    }

    fun resume(): CallResult<Empty> {
        if (paused && queue.isNotEmpty()) {
            since = SystemClock.elapsedRealtime()
            paused = false
            report()
        }
        return done()
    }

    fun skipNext(): CallResult<Empty> = moveTo((index + 1).coerceAtMost(queue.lastIndex))

    fun skipPrevious(): CallResult<Empty> = moveTo((index - 1).coerceAtLeast(0))

    /** Reports the current state as soon as a callback is set, then every change. */
    fun subscribeToPlayerState(): Subscription<PlayerState> =
        Subscription(::state) { subscribers.remove(it) }.also { subscribers += it }

    /** The link ended: nobody is told any more. */
    internal fun close() = subscribers.clear()

    private fun moveTo(at: Int): CallResult<Empty> {
        if (queue.isEmpty()) return done()
        index = at
        positionMs = 0L
        since = SystemClock.elapsedRealtime()
        paused = false
        report()
        return done()
    }

    private fun position(): Long {
        val track = queue.getOrNull(index) ?: return 0L
        return if (paused) positionMs
        else (positionMs + SystemClock.elapsedRealtime() - since).coerceAtMost(track.duration)
    }

    private fun state() = PlayerState(queue.getOrNull(index), paused, position())

    private fun report() {
        val s = state()
        subscribers.toList().forEach { it.deliver(s) }
    }

    private fun done() = CallResult(Empty(), null)
}
