/*
 * Reads and updates each user's records of releases found for an artist. An event counts as
 * outstanding while caughtUpAt is null; catchUpArtist stamps every outstanding event for one
 * artist at once, and deleteNewReleaseEvents removes that artist's events whether caught up or
 * not.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface HistoryDao {

    @Upsert
    suspend fun upsertNewRelease(event: NewReleaseEventEntity)

    @Query(
        """
        SELECT * FROM new_release_events
        WHERE userId = :userId AND spotifyArtistId = :artistId AND caughtUpAt IS NULL
        """,
    )
    suspend fun outstandingForArtist(
        userId: String,
        artistId: String,
    ): List<NewReleaseEventEntity>

    @Query("SELECT * FROM new_release_events WHERE userId = :userId AND caughtUpAt IS NULL")
    suspend fun outstanding(userId: String): List<NewReleaseEventEntity>

    @Query(
        """
        SELECT * FROM new_release_events
        WHERE userId = :userId AND spotifyArtistId = :artistId AND releaseId = :releaseId
        """,
    )
    /**
     * Returns null when no row matches; the unique index on userId, spotifyArtistId and releaseId
     * allows at most one.
     */
    suspend fun releaseEvent(
        userId: String,
        artistId: String,
        releaseId: String,
    ): NewReleaseEventEntity?

    @Query(
        """
        UPDATE new_release_events
        SET caughtUpAt = :caughtUpAt
        WHERE userId = :userId AND spotifyArtistId = :artistId AND caughtUpAt IS NULL
        """,
    )
    /**
     * The IS NULL filter means rows caught up earlier keep their original timestamp.
     */
    suspend fun catchUpArtist(
        userId: String,
        artistId: String,
        caughtUpAt: Long,
    )

    @Query("DELETE FROM new_release_events WHERE userId = :userId AND spotifyArtistId = :artistId")
    suspend fun deleteNewReleaseEvents(
        userId: String,
        artistId: String,
    )
}
