// Part of the Spotify App Remote SDK stand-in (see SpotifyAppRemote.kt), not of the SDK: the music the
// stand-in's player knows, read from stubs/catalog.json (the catalog the Web API stub serves).
package com.spotify.android.appremote.api

import com.spotify.protocol.types.Artist
import com.spotify.protocol.types.Track
import java.io.File
import org.json.JSONObject

/** Each artist's tracks, in catalog order. */
internal class StubCatalog(private val tracksByArtist: Map<String, List<Track>>) {

    /** The tracks to walk and the index to start at; null for a uri the catalog lacks. */
    fun resolve(uri: String): Pair<List<Track>, Int>? = when {
        uri.startsWith("spotify:artist:") ->
            tracksByArtist[uri.removePrefix("spotify:artist:")]?.takeIf { it.isNotEmpty() }?.let { it to 0 }
        uri.startsWith("spotify:track:") -> tracksByArtist.values.firstNotNullOfOrNull { tracks ->
            tracks.indexOfFirst { it.uri == uri }.takeIf { it >= 0 }?.let { tracks to it }
        }
        else -> null
    }

    companion object {
        /** Read by the relative path: the app and the tests run from the project root. */
        fun load(): StubCatalog {
            val artists = JSONObject(File("stubs/catalog.json").readText()).getJSONArray("artists")
            val byArtist = LinkedHashMap<String, List<Track>>()
            for (i in 0 until artists.length()) {
                val a = artists.getJSONObject(i)
                val artist = Artist(a.getString("name"), "spotify:artist:" + a.getString("id"))
                val releases = a.getJSONArray("releases")
                byArtist[a.getString("id")] = (0 until releases.length()).flatMap { r ->
                    val tracks = releases.getJSONObject(r).getJSONArray("tracks")
                    (0 until tracks.length()).map { t ->
                        val track = tracks.getJSONObject(t)
                        Track(track.getString("name"), "spotify:track:" + track.getString("id"),
                            track.getLong("duration_ms"), listOf(artist))
                    }
                }
            }
            return StubCatalog(byArtist)
        }
    }
}
