/*
 * Holds one artist as an immutable value that kotlinx.serialization can encode, identified by its
 * Spotify artist id and display name.
 */
package beltenix.wytee.disctrack.domain.model

import kotlinx.serialization.Serializable

/**
 * Every field except the id and name has a default, so partially known artist data still
 * constructs.
 */
@Serializable
data class Artist(
    val spotifyArtistId: String,
    val name: String,
    val spotifyUri: String = "",
    val imageUrl: String? = null,
    val followers: Int = 0,
    val genres: List<String> = emptyList(),
    val popularity: Int = 0,
    
    // Latest Release (새로운 앨범 발매 정보)
    val latestReleaseTitle: String? = null,
    val latestReleaseDate: String? = null,
    val latestReleaseImageUrl: String? = null
)
