/*
 * Immutable serializable record of one track search result.
 */
package beltenix.wytee.disctrack.domain.model

import kotlinx.serialization.Serializable

/**
 * Absent optional fields decode as null, and a missing durationMs decodes as zero.
 */
@Serializable
data class SearchedTrack(
    val spotifyTrackId: String,
    val title: String,
    val albumTitle: String? = null,
    val imageUrl: String? = null,
    val durationMs: Long = 0,
    val isrc: String? = null,
)
