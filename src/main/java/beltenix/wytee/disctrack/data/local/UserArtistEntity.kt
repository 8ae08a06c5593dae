/*
 * Room row for one artist a user follows, stored in user_artists. Status is a plain string that
 * starts as "UNLISTENED". The nullable timestamps stay null until set, and lastCheckedAt starts at
 * 0.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * addedAt and updatedAt take the clock time when the object is built. copy() keeps the old values
 * unless they are passed in. The only key is the generated id, so nothing here stops duplicate
 * user–artist rows.
 */
@Entity(tableName = "user_artists")
data class UserArtistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val spotifyArtistId: String,
    val status: String = "UNLISTENED",
    val addedAt: Long = System.currentTimeMillis(),
    val startedAt: Long? = null,
    val completedAt: Long? = null,
    val lastCheckedAt: Long = 0,
    val hasNewMusic: Boolean = false,
    val isArchived: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
    val archivedAt: Long? = null,
    val notListenedAt: Long? = null,
    val firstExploredAt: Long? = null,
    val caughtUpAt: Long? = null
)
