package beltenix.wytee.disctrack.spotify

import beltenix.wytee.disctrack.domain.model.Artist
import beltenix.wytee.disctrack.domain.model.ReleaseSummary
import beltenix.wytee.disctrack.domain.model.SearchedTrack

/**
 * The catalog the app's repository reads: the real Web API while signed in; signed out, every
 * call fails with a 401 [SpotifyException] without touching the network. [refreshMode] follows
 * the sign-in state.
 */
class HybridSpotifyRepository(
    private val real: RealSpotifyRepository,
    private val auth: SpotifyAuthManager,
) : SpotifyRepository {

    @Volatile private var signedIn = auth.authed.value

    /** Takes up the current sign-in state. */
    fun refreshMode() {
        signedIn = auth.authed.value
    }

    private fun source(): SpotifyRepository =
        if (signedIn) real else throw SpotifyException(401, auth.authErrorMessage(401))

    override suspend fun searchArtists(q: String): List<Artist> = source().searchArtists(q)

    override suspend fun searchTracks(q: String, artistId: String?): List<SearchedTrack> =
        source().searchTracks(q, artistId)

    override suspend fun fetchArtistDetails(id: String): Artist = source().fetchArtistDetails(id)

    override suspend fun fetchReleaseSummaries(id: String): List<ReleaseSummary> = source().fetchReleaseSummaries(id)
}
