/*
 * Serializable track record with a required ID and title; album, image, duration and timestamp
 * have defaults.
 */
package beltenix.wytee.disctrack.domain.model

import kotlinx.serialization.Serializable

/**
 * When the field is absent, addedAt takes the current clock at construction or decode.
 */
@Serializable
data class UserTrack(
    val spotifyTrackId: String,
    val title: String,
    val albumTitle: String? = null,
    val imageUrl: String? = null,
    val durationMs: Long = 0,
    val addedAt: Long = System.currentTimeMillis()
)
