/*
 * Declares the Room queries over user_tracks, every one scoped to a single userId: saving a track,
 * listing one artist's tracks oldest first, per-artist and total counts, and deleting one track or
 * all of an artist's tracks.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TrackDao {
    /**
     * A row that conflicts with a key or unique constraint is skipped, and the stored row is kept
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(e: UserTrackEntity): Long

    @Query("SELECT * FROM user_tracks WHERE userId=:user AND spotifyArtistId=:artist ORDER BY addedAt ASC")
    suspend fun forArtist(user: String, artist: String): List<UserTrackEntity>

    /** Per-artist track counts — only artists that have at least one track. */
    @Query("SELECT spotifyArtistId AS artistId, COUNT(*) AS count FROM user_tracks WHERE userId=:user GROUP BY spotifyArtistId")
    suspend fun countsForUser(user: String): List<MyTrackCount>

    /** Total tracks the user has across every artist. */
    @Query("SELECT COUNT(*) FROM user_tracks WHERE userId=:user")
    suspend fun totalCount(user: String): Int

    /**
     * Matches on all three ids, so the same track saved under another artist is kept.
     */
    @Query("DELETE FROM user_tracks WHERE userId=:user AND spotifyArtistId=:artist AND spotifyTrackId=:track")
    suspend fun delete(user: String, artist: String, track: String)

    @Query("DELETE FROM user_tracks WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun deleteForArtist(user: String, artist: String)
}
