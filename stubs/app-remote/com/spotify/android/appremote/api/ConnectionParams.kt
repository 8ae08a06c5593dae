// Stand-in for the Spotify App Remote SDK's ConnectionParams (see SpotifyAppRemote.kt): only the members
// DiscTrack calls; the stand-in's connect doesn't read them.
package com.spotify.android.appremote.api

/** Stand-in: what a connection asks for (client id, redirect uri, whether to show the sign-in view). */
class ConnectionParams private constructor(
    private val clientId: String,
    private val redirectUri: String?,
    private val showAuthView: Boolean,
) {
    class Builder(private val clientId: String) {
        private var redirectUri: String? = null
        private var showAuthView = false

        fun setRedirectUri(uri: String): Builder = apply { redirectUri = uri }
        fun showAuthView(show: Boolean): Builder = apply { showAuthView = show }
        fun build() = ConnectionParams(clientId, redirectUri, showAuthView)
    }
}
