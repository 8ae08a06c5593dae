package beltenix.wytee.disctrack.spotify

import android.content.Context

/** The Spotify tokens, kept in the app's private SharedPreferences. */
class SecureTokenStore(context: Context) {
    private val sp = context.getSharedPreferences("spotify_tokens", Context.MODE_PRIVATE)

    val accessToken: String? get() = sp.getString(ACCESS, null)
    val refreshToken: String? get() = sp.getString(REFRESH, null)

    /** When the access token runs out, in epoch ms. */
    val expiresAt: Long get() = sp.getLong(EXPIRES, 0L)

    /** The state and PKCE verifier of the sign-in under way; stored, as the process may end while the browser is open. */
    val pendingState: String? get() = sp.getString(STATE, null)
    val pendingVerifier: String? get() = sp.getString(VERIFIER, null)

    fun save(access: String, refresh: String?, expiresAt: Long) {
        sp.edit().putString(ACCESS, access).putString(REFRESH, refresh).putLong(EXPIRES, expiresAt).apply()
    }

    fun savePending(state: String?, verifier: String?) {
        sp.edit().putString(STATE, state).putString(VERIFIER, verifier).apply()
    }

    fun clear() {
        sp.edit().clear().apply()
    }

    private companion object {
        const val ACCESS = "access_token"
        const val REFRESH = "refresh_token"
        const val EXPIRES = "expires_at"
        const val STATE = "pending_state"
        const val VERIFIER = "pending_verifier"
    }
}
