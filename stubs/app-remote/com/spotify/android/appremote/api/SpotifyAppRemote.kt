// Stand-in for the Spotify App Remote SDK's SpotifyAppRemote (neither the SDK nor the Spotify app can be had
// here): a plain player over stubs/catalog.json, with only the members DiscTrack calls. No audio.
package com.spotify.android.appremote.api

import android.content.Context

/** Stand-in: the link to the Spotify app. Connecting succeeds at once with a player that starts empty. */
class SpotifyAppRemote private constructor(val playerApi: PlayerApi) {
    companion object {
        /** Connects and answers [listener] before returning; a catalog that can't be read is a failure. */
        @JvmStatic
        fun connect(context: Context, params: ConnectionParams, listener: Connector.ConnectionListener) {
            // Ignores params and answers before returning, where the SDK answers asynchronously.
            val player = try {
                PlayerApi(StubCatalog.load())
            } catch (e: Exception) {
                listener.onFailure(e)
                return
            }
            listener.onConnected(SpotifyAppRemote(player))
        }

        /** Ends the link: the player stops reporting. */
        @JvmStatic
        fun disconnect(remote: SpotifyAppRemote) {
            remote.playerApi.close()
        }
    }
}
