package beltenix.wytee.disctrack.spotify

import beltenix.wytee.disctrack.domain.model.Artist
import beltenix.wytee.disctrack.domain.model.ReleaseSummary
import beltenix.wytee.disctrack.domain.model.SearchedTrack

/** What the app reads from Spotify's catalog. */
interface SpotifyRepository {
    suspend fun searchArtists(q: String): List<Artist>

    /** Tracks matching [q]; with [artistId], only that artist's. */
    suspend fun searchTracks(q: String, artistId: String?): List<SearchedTrack>

    suspend fun fetchArtistDetails(id: String): Artist

    /** The artist's albums and singles. */
    suspend fun fetchReleaseSummaries(id: String): List<ReleaseSummary>
}
