package beltenix.wytee.disctrack.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A release detected for one of the user's artists. It carries the artist ([spotifyArtistId]) and
 * release ([releaseId]) plus what is needed to show it ([title], [releaseDate], [imageUrl]).
 * [caughtUpAt] stays null until the event has been caught up on.
 */
@Entity(tableName = "new_release_events")
data class NewReleaseEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val spotifyArtistId: String,
    val releaseId: String,
    val title: String = "A new release",
    val releaseDate: String? = null,
    val imageUrl: String? = null,
    val detectedAt: Long = System.currentTimeMillis(),
    val caughtUpAt: Long? = null,
)
