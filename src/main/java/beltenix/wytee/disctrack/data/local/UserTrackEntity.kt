/*
 * Room row for one track saved under a user and an artist in user_tracks.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.Entity

/**
 * The composite key allows the same track ID once for each user and artist pair.
 */
@Entity(
    tableName = "user_tracks",
    primaryKeys = ["userId", "spotifyArtistId", "spotifyTrackId"]
)
/**
 * title defaults to an empty string, and addedAt takes the clock time at construction.
 */
data class UserTrackEntity(
    val userId: String,
    val spotifyArtistId: String,
    val spotifyTrackId: String,
    val title: String = "",
    val albumTitle: String? = null,
    val imageUrl: String? = null,
    /** Track-Länge in Millisekunden. */
    val durationMs: Long = 0,
    val isrc: String? = null,
    val addedAt: Long = System.currentTimeMillis()
)
