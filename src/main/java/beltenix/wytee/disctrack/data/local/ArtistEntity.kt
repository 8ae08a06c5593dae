/*
 * Room row for one artist: a generated key, cached artist metadata and the newest release's
 * details.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows at most one row per spotifyArtistId, so the DAO's REPLACE insert swaps
 * rows instead of adding duplicates.
 */
@Entity(tableName = "artists", indices = [Index("spotifyArtistId", unique = true)])
data class ArtistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val spotifyArtistId: String,
    val name: String,
    val spotifyUri: String = "",
    val imageUrl: String? = null,
    val followers: Int = 0,
    val genresCsv: String = "",
    val popularity: Int = 0,
    val latestReleaseId: String? = null,
    val latestReleaseTitle: String? = null,
    val latestReleaseDate: String? = null,
    val latestReleaseImageUrl: String? = null,
    val metadataUpdatedAt: Long = System.currentTimeMillis(),
)
