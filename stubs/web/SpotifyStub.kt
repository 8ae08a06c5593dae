// Stand-in for Spotify's Web API (api.spotify.com/v1) and accounts service (authorise and token),
// used by the tests in place of the real hosts: it serves stubs/catalog.json on a loopback port,
// really searching, filtering and paging it. Point the app at it with the system property
// disctrack.spotify.base = baseUrl.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** The Spotify stand-in server; every page holds at most [PAGE_CAP] items. */
class SpotifyStub(catalogFile: String = "stubs/catalog.json") {
    private val catalog = JSONObject(File(catalogFile).readText())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    /** When set, the authorise page answers error=access_denied. */
    @Volatile var refuseSignIn = false

    private val grants = HashMap<String, Pair<String, String>>() // code -> PKCE challenge, redirect uri
    private val accessTokens = HashSet<String>()
    private val refreshTokens = HashSet<String>()
    private var limit: Pair<Long, Boolean>? = null

    companion object {
        const val PAGE_CAP = 3
    }

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The next Web API call gets a 429 with Retry-After [retryAfterSec]; [quota] marks the daily quota. */
    @Synchronized fun limitNext(retryAfterSec: Long, quota: Boolean = false) {
        limit = retryAfterSec to quota
    }

    /** Gives an artist one more release (no tracks); its precision follows the date's form. */
    @Synchronized fun addRelease(artistId: String, id: String, title: String, type: String, releaseDate: String) {
        val precision = when (releaseDate.length) { 4 -> "year"; 7 -> "month"; else -> "day" }
        artist(artistId)!!.getJSONArray("releases").put(
            JSONObject().put("id", id).put("name", title).put("album_type", type).put("release_date", releaseDate)
                .put("release_date_precision", precision).put("tracks", JSONArray())
        )
    }

    @Synchronized private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path == "/authorize" -> authorize(ex, params(ex.requestURI.rawQuery))
                path == "/api/token" -> token(ex, params(ex.requestBody.bufferedReader().readText()))
                path.startsWith("/v1/") -> webApi(ex, path.removePrefix("/v1"), params(ex.requestURI.rawQuery))
                else -> send(ex, 404, error(404, "Not found"))
            }
        } catch (e: Exception) {
            send(ex, 400, error(400, e.toString()))
        } finally {
            ex.close()
        }
    }

    private fun authorize(ex: HttpExchange, q: Map<String, String>) {
        val redirect = q.getValue("redirect_uri")
        val answer = if (refuseSignIn) "error=access_denied" else {
            val code = UUID.randomUUID().toString()
            grants[code] = q.getValue("code_challenge") to redirect
            "code=$code"
        }
        ex.responseHeaders.add("Location", "$redirect?$answer&state=${enc(q["state"].orEmpty())}")
        // The authorise step answers at once with a 302 to the redirect uri, unlike Spotify, which
        // first shows its sign-in and consent page.
        ex.sendResponseHeaders(302, -1)
    }

    /**
     * The client id is never checked here, though Spotify's token endpoint requires it.
     */
    private fun token(ex: HttpExchange, f: Map<String, String>) {
        val ok = when (f["grant_type"]) {
            "authorization_code" -> f["code"]?.let(grants::remove)
                ?.let { (challenge, redirect) -> redirect == f["redirect_uri"] && s256(f["code_verifier"].orEmpty()) == challenge } == true
            "refresh_token" -> f["refresh_token"]?.let(refreshTokens::remove) == true
            else -> false
        }
        if (!ok) return send(ex, 400, JSONObject().put("error", "invalid_grant"))
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        accessTokens += access
        refreshTokens += refresh
        // The scope is always playlist-read-private, whatever the authorise request asked for,
        // unlike Spotify, which returns the scopes actually granted.
        send(
            ex, 200, JSONObject().put("access_token", access).put("token_type", "Bearer").put("expires_in", 3600)
                .put("refresh_token", refresh).put("scope", "playlist-read-private")
        )
    }

    private fun webApi(ex: HttpExchange, path: String, q: Map<String, String>) {
        limit?.let { (seconds, quota) ->
            limit = null
            ex.responseHeaders.add("Retry-After", seconds.toString())
            return send(ex, 429, error(429, if (quota) "QUOTA_EXCEEDED" else "API rate limit exceeded"))
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        // Access tokens never expire in this stub, though each is issued with expires_in 3600; a
        // token stays valid until the server stops.
        if (token == null || token !in accessTokens) return send(ex, 401, error(401, "Invalid access token"))
        val part = path.trim('/').split("/")
        val body = when {
            path == "/me" -> catalog.getJSONObject("account").let {
                JSONObject().put("id", it.getString("id")).put("display_name", it.getString("display_name"))
                    .put("uri", "spotify:user:${it.getString("id")}")
            }
            path == "/search" -> search(path, q)
            part[0] == "artists" && part.size == 2 -> artist(part[1])?.let(::fullArtist)
            part[0] == "artists" && part.size == 3 && part[2] == "albums" -> artist(part[1])?.let { a ->
                val groups = q["include_groups"]?.split(",")
                page(path, q, a.getJSONArray("releases").list()
                    .filter { groups == null || it.getString("album_type") in groups }
                    .map { album(it, a) })
            }
            part[0] == "playlists" && part.size == 3 && part[2] == "tracks" ->
                catalog.getJSONArray("playlists").list().firstOrNull { it.getString("id") == part[1] }?.let { p ->
                    val all = tracks()
                    page(path, q, p.getJSONArray("tracks").let { ids -> (0 until ids.length()).map(ids::getString) }
                        .map { id -> JSONObject().put("track", all.first { it.getString("id") == id }) })
                }
            else -> null
        }
        if (body == null) send(ex, 404, error(404, "Not found")) else send(ex, 200, body)
    }

    /** Items whose text holds every word of q, case-insensitively. */
    private fun search(path: String, q: Map<String, String>): JSONObject? {
        // Search is a plain case-insensitive substring match on every word, with no relevance
        // ranking. Results come in catalog order, unlike Spotify's ranked search.
        val words = q.getValue("q").lowercase().split(" ").filter { it.isNotBlank() }
        fun hit(text: String) = words.all { it in text.lowercase() }
        return when (q["type"]) {
            "artist" -> JSONObject().put("artists", page(path, q, artists().filter { hit(it.getString("name")) }.map(::fullArtist)))
            "track" -> JSONObject().put("tracks", page(path, q, tracks().filter {
                hit(it.getString("name") + " " + it.getJSONObject("album").getString("name") + " " +
                    it.getJSONArray("artists").getJSONObject(0).getString("name"))
            }))
            else -> null
        }
    }

    /** One page of [items] from the offset and limit asked (capped), with next/previous links. */
    private fun page(path: String, q: Map<String, String>, items: List<JSONObject>): JSONObject {
        val offset = q["offset"]?.toInt() ?: 0
        // A page never holds more than PAGE_CAP (3) items, whatever limit is asked for, unlike
        // Spotify's maximum of 50. Example: limit=20 gives 3 items, and next points at offset 3.
        val limit = minOf(q["limit"]?.toInt() ?: 20, PAGE_CAP)
        val end = minOf(offset + limit, items.size)
        fun url(o: Int) = "$baseUrl/v1$path?" +
            (q + mapOf("offset" to "$o", "limit" to "$limit")).entries.joinToString("&") { "${it.key}=${enc(it.value)}" }
        return JSONObject().put("href", url(offset)).put("items", JSONArray(items.subList(minOf(offset, end), end)))
            .put("limit", limit).put("offset", offset).put("total", items.size)
            .put("next", if (end < items.size) url(end) else JSONObject.NULL)
            .put("previous", if (offset > 0) url(maxOf(0, offset - limit)) else JSONObject.NULL)
    }

    private fun artists() = catalog.getJSONArray("artists").list()

    private fun artist(id: String) = artists().firstOrNull { it.getString("id") == id }

    /** Every track as the Web API shows it, with its album and artist. */
    private fun tracks() = artists().flatMap { a ->
        a.getJSONArray("releases").list().flatMap { r ->
            r.getJSONArray("tracks").list().map { t ->
                JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
                    .put("duration_ms", t.getLong("duration_ms")).put("uri", "spotify:track:${t.getString("id")}")
                    .put("type", "track").put("album", album(r, a)).put("artists", JSONArray().put(simpleArtist(a)))
            }
        }
    }

    private fun simpleArtist(a: JSONObject) = JSONObject().put("id", a.getString("id")).put("name", a.getString("name"))
        .put("uri", "spotify:artist:${a.getString("id")}").put("type", "artist")

    /**
     * images is always an empty array here, unlike Spotify, which lists the artist's images.
     */
    private fun fullArtist(a: JSONObject) = simpleArtist(a).put("genres", a.getJSONArray("genres"))
        .put("followers", JSONObject().put("total", a.getInt("followers"))).put("popularity", a.getInt("popularity"))
        .put("images", JSONArray())

    private fun album(r: JSONObject, a: JSONObject) = JSONObject().put("id", r.getString("id")).put("name", r.getString("name"))
        .put("album_type", r.getString("album_type")).put("release_date", r.getString("release_date"))
        .put("release_date_precision", r.getString("release_date_precision"))
        .put("total_tracks", r.getJSONArray("tracks").length()).put("uri", "spotify:album:${r.getString("id")}")
        .put("images", JSONArray()).put("artists", JSONArray().put(simpleArtist(a)))

    private fun JSONArray.list() = (0 until length()).map { getJSONObject(it) }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun s256(verifier: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun error(status: Int, message: String) =
        JSONObject().put("error", JSONObject().put("status", status).put("message", message))

    private fun send(ex: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
