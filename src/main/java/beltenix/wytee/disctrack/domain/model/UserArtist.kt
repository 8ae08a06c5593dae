/*
 * Serializable record linking a user to a Spotify artist, with listening status, timestamps and
 * flags.
 */
package beltenix.wytee.disctrack.domain.model

import kotlinx.serialization.Serializable

/**
 * addedAt defaults to epoch milliseconds at creation; startedAt and completedAt stay null until
 * set.
 */
@Serializable
data class UserArtist(
    val userId: String,
    val spotifyArtistId: String,
    val status: ArtistStatus = ArtistStatus.UNLISTENED,
    val addedAt: Long = System.currentTimeMillis(),
    val startedAt: Long? = null,
    val completedAt: Long? = null,
    val hasNewMusic: Boolean = false,
    val isArchived: Boolean = false
)
