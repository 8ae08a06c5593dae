package beltenix.wytee.disctrack.spotify

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import beltenix.wytee.disctrack.R
import beltenix.wytee.disctrack.data.UserPreferences

/**
 * Spotify sign-in: Authorization Code with PKCE in the browser, answered at [REDIRECT_URI]
 * (MainActivity hands that to [handleCallback]). The client id is the string resource
 * `spotify_client_id`.
 */
class SpotifyAuthManager(
    private val context: Context,
    private val prefs: UserPreferences,
    private val tokens: SecureTokenStore,
) {
    private val _authed = MutableStateFlow(tokens.accessToken != null)
    /** True while tokens are stored. */
    val authed: StateFlow<Boolean> = _authed

    /** Why the last sign-in failed, or null. */
    val message = MutableStateFlow<String?>(null)

    // Only one renewal at a time: a renewal may replace the refresh token.
    private val renewal = Mutex()

    private val clientId: String get() = context.getString(R.string.spotify_client_id)

    companion object {
        const val REDIRECT_URI = "disctrack://callback"
        private const val SCOPES = "playlist-read-private"

        /** The stub server's base from the system property `disctrack.spotify.base`, read at call time; unset, Spotify's hosts. */
        private fun base(): String? = System.getProperty("disctrack.spotify.base")?.trimEnd('/')

        /** The Web API base. */
        fun apiBase(): String = base()?.let { "$it/v1" } ?: "https://api.spotify.com/v1"

        /** The accounts host (authorise and token). */
        fun accountsBase(): String = base() ?: "https://accounts.spotify.com"

        private fun randomString(bytes: Int): String =
            base64Url(ByteArray(bytes).also { SecureRandom().nextBytes(it) })

        private fun base64Url(b: ByteArray): String =
            Base64.encodeToString(b, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /** Opens the accounts authorise page in the browser; the answer comes back to [handleCallback]. */
    fun beginLogin() {
        val verifier = randomString(32)
        val state = randomString(16)
        tokens.savePending(state, verifier)
        message.value = null
        val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
        val uri = Uri.parse("${accountsBase()}/authorize").buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("code_challenge", challenge)
            .appendQueryParameter("state", state)
            .appendQueryParameter("scope", SCOPES)
            .build()
        try {
            context.applicationContext.startActivity(
                Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            message.value = "No browser is available to sign in to Spotify."
        }
    }

    /**
     * Finishes the sign-in from the redirect: checks the state, swaps the code for tokens, stores
     * the account id. False with the reason in [message] when it fails.
     */
    suspend fun handleCallback(uri: Uri): Boolean {
        message.value = null
        val state = tokens.pendingState
        val verifier = tokens.pendingVerifier
        tokens.savePending(null, null)
        val error = uri.getQueryParameter("error")
        if (error != null) {
            message.value = if (error == "access_denied") "Spotify sign-in was declined." else "Spotify sign-in failed: $error"
            return false
        }
        val code = uri.getQueryParameter("code")
        if (code == null || verifier == null || state == null || uri.getQueryParameter("state") != state) {
            message.value = "That Spotify answer doesn't match a sign-in here, please try again."
            return false
        }
        return try {
            saveTokens(
                post(
                    "grant_type" to "authorization_code", "code" to code, "redirect_uri" to REDIRECT_URI,
                    "client_id" to clientId, "code_verifier" to verifier,
                ),
                null,
            )
            val me = request("${apiBase()}/me", null, tokens.accessToken)
            prefs.set(UserPreferences.USER_ID, me.getString("id"))
            prefs.set(UserPreferences.SPOTIFY_CONNECTED, true)
            _authed.value = true
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            tokens.clear()
            message.value = "Spotify sign-in failed: ${e.message ?: "please try again."}"
            false
        }
    }

    /** A usable access token, renewed with the refresh token when it has run out; null when there is none. */
    suspend fun validAccessToken(): String? = renewal.withLock {
        val access = tokens.accessToken ?: return@withLock null
        // A token with under a minute left counts as run out.
        if (System.currentTimeMillis() < tokens.expiresAt - 60_000) return@withLock access
        val refresh = tokens.refreshToken ?: return@withLock null
        try {
            saveTokens(post("grant_type" to "refresh_token", "refresh_token" to refresh, "client_id" to clientId), refresh)
            tokens.accessToken
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /** Forgets the tokens and the connection. */
    suspend fun logout() {
        tokens.clear()
        _authed.value = false
        prefs.set(UserPreferences.SPOTIFY_CONNECTED, false)
    }

    /** The words for a Spotify error status. */
    fun authErrorMessage(code: Int): String = when (code) {
        401 -> "Connect Spotify in Settings to search and check for new music."
        403 -> "Spotify doesn't allow this for your account. Reconnect Spotify in Settings."
        else -> "Spotify answered with an error ($code), please try again."
    }

    /** Stores a token answer; Spotify may leave out the refresh token, then [oldRefresh] stays. */
    private fun saveTokens(json: JSONObject, oldRefresh: String?) {
        val refresh = json.optString("refresh_token").ifEmpty { oldRefresh }
        tokens.save(json.getString("access_token"), refresh, System.currentTimeMillis() + json.optLong("expires_in", 3600) * 1000)
    }

    private suspend fun post(vararg form: Pair<String, String>): JSONObject =
        request(
            "${accountsBase()}/api/token",
            form.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" },
            null,
        )

    /** A POST of [form] when given, else a GET; the answer's JSON, or a SpotifyException for an error status. */
    private suspend fun request(url: String, form: String?, bearer: String?): JSONObject = withContext(Dispatchers.IO) {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15000; conn.readTimeout = 15000
            if (bearer != null) conn.setRequestProperty("Authorization", "Bearer $bearer")
            if (form != null) {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            if (code !in 200..299) throw SpotifyException(code, authErrorMessage(code))
            JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
        } finally {
            conn.disconnect()
        }
    }
}
