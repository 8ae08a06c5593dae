// Stand-in for the Spotify App Remote SDK's player types (see com/spotify/android/appremote/api/SpotifyAppRemote.kt):
// PlayerState, Track, Artist and Empty with only the fields DiscTrack reads.
package com.spotify.protocol.types

/** Stand-in: what the player is doing; [track] is null while nothing is loaded. */
class PlayerState(
    @JvmField val track: Track?,
    @JvmField val isPaused: Boolean,
    @JvmField val playbackPosition: Long,
)

/** Stand-in: a track, [duration] in ms. */
class Track(
    @JvmField val name: String,
    @JvmField val uri: String,
    @JvmField val duration: Long,
    @JvmField val artists: List<Artist>,
)

/** Stand-in: an artist of a track. */
class Artist(
    @JvmField val name: String,
    @JvmField val uri: String,
)

/** Stand-in: the result of a call that returns nothing. */
class Empty
