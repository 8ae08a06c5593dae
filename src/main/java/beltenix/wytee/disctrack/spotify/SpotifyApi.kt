/*
 * Sends authenticated Spotify Web API requests over HttpURLConnection and parses the JSON replies.
 * Every request first passes a mutex-guarded gate. The gate spaces requests at least MIN_GAP_MS
 * apart and refuses them while a Retry-After window is open. A 429 reply updates the diagnostic
 * counters and opens that window. It is waited out once automatically when short and not a quota
 * error; otherwise it becomes a SpotifyException, as do all other non-2xx codes.
 */
package beltenix.wytee.disctrack.spotify

import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Minimal Spotify Web API client. */
class SpotifyApi(private val auth: SpotifyAuthManager) {

    /**
     * Serializes access to lastCall, so concurrent callers queue behind one another for the gap
     * check.
     */
    private val pace = Mutex()
    private var lastCall = 0L
    /**
     * Epoch millis before which paceWait throws at once; zero means no window is open.
     */
    @Volatile private var retryAfter = 0L
    
    // Diagnostics
    @Volatile var callsSession = 0
        private set
    @Volatile var lastLimitedAt = 0L
        private set
    @Volatile var limitedSession = 0
        private set

    companion object {
        const val MIN_GAP_MS = 750L   // proactive pacing between calls
        const val MAX_WAIT_SEC = 60L  // longest Retry-After that is waited out automatically
    }

    suspend fun get(path: String, query: Map<String, String> = emptyMap()) =
        call("GET", path, null, query)

    private fun extractRetryAfter(conn: HttpURLConnection): Long {
        // A missing or non-numeric header becomes 30 seconds, capped at 120. For example, "300"
        // yields 120, which exceeds MAX_WAIT_SEC and so throws instead of auto-waiting.
        val seconds = conn.getHeaderField("Retry-After")?.toLongOrNull() ?: 30L
        return seconds.coerceAtMost(120L)
    }

    private fun readQuota(conn: HttpURLConnection): Boolean {
        return try {
            // Any failure while reading the error body counts as "not quota".
            val body = conn.errorStream?.bufferedReader()?.use(BufferedReader::readText).orEmpty()
            body.contains("QUOTA_EXCEEDED")
        } catch (_: Exception) { false }
    }

    private fun limitedMessage(quota: Boolean) = if (quota)
        "Spotify ran out for today, please try again tomorrow." else "Spotify is busy, please wait a little and try again."

    private suspend fun paceWait() {
        pace.withLock {
            // Refuse calls while a Retry-After window is still open
            val now = System.currentTimeMillis()
            if (now < retryAfter) {
                throw SpotifyException(429, limitedMessage(false))
            }
            // If the last call was 300 ms ago, this waits 450 ms; after more than 750 ms the value
            // is negative and nothing is delayed.
            val wait = MIN_GAP_MS - (now - lastCall)
            if (wait > 0) delay(wait)
            lastCall = System.currentTimeMillis()
        }
    }

    private suspend fun call(method: String, path: String, body: JSONObject?, query: Map<String, String>): JSONObject? =
        withContext(Dispatchers.IO) {
            // Limits each call to one automatic wait-and-retry after a 429.
            var attempted = false
            paceWait()
            callsSession++

            while (true) {
                // The token is fetched inside the loop, so the retry uses whatever token is valid
                // at that time.
                val token = auth.validAccessToken()
                    ?: throw SpotifyException(401, auth.authErrorMessage(401))

                // Only values are URL-encoded; keys are appended as given.
                val q = if (query.isEmpty()) "" else "?" + query.entries.joinToString("&") {
                    "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}"
                }
                val url = URL("${SpotifyAuthManager.apiBase()}$path$q")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = method
                    connectTimeout = 15000; readTimeout = 15000
                    setRequestProperty("Authorization", "Bearer $token")
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = body != null
                }
                
                try {
                    if (body != null) conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    val code = conn.responseCode
                    
                    if (code == 429) {
                        limitedSession++
                        lastLimitedAt = System.currentTimeMillis()
                        val waitSec = extractRetryAfter(conn)
                        val now = System.currentTimeMillis()
                        // The window is set before deciding whether to retry, so other callers are
                        // refused while this one waits.
                        retryAfter = now + waitSec * 1000
                        
                        val quota = readQuota(conn)
                        
                        // Auto-wait once for safe short intervals, but never for quota or long delays
                        if (!attempted && !quota && waitSec <= MAX_WAIT_SEC) {
                            attempted = true
                            pace.withLock { lastCall = System.currentTimeMillis() }
                            // The delay equals the window length, so the following paceWait finds
                            // the window closed and only applies the normal gap.
                            delay(waitSec * 1000)
                            paceWait()
                            continue
                        }
                        // The quota flag is passed along so callers can tell a daily limit from a
                        // short busy period.
                        throw SpotifyException(429, limitedMessage(quota), quota)
                    }

                    if (code !in 200..299) throw SpotifyException(code, auth.authErrorMessage(code))
                    
                    val text = conn.inputStream.bufferedReader().use(BufferedReader::readText)
                    pace.withLock { lastCall = System.currentTimeMillis() }
                    // A blank body, such as an empty success reply, returns null instead of a
                    // parse error.
                    return@withContext if (text.isBlank()) null else JSONObject(text)
                } finally {
                    // Runs on every exit, including the retry continue and thrown exceptions, so
                    // no connection is left open.
                    conn.disconnect()
                }
            }
            
            // This line is unreachable but required by Kotlin's type inference to ensure all paths return a value
            @Suppress("UNREACHABLE_CODE")
            null
        }
}
