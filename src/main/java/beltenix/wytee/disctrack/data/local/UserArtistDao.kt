/*
 * Declares the Room queries over user_artists, each keyed by userId and, for single-artist
 * changes, by spotifyArtistId. Most methods move an artist between status strings such as
 * NOT_STARTED, NOT_LISTENED, COMPLETED and ARCHIVED, stamping or clearing the matching timestamp
 * columns in the same UPDATE. Status is free text, so every value written must match the literals
 * that getLibrary and setNewMusic compare against. In setNewMusic, CASE expressions read the old
 * row: with has true, an ARCHIVED artist becomes NOT_LISTENED, archivedAt is cleared, and
 * notListenedAt is stamped only if it was null and the old status was neither NOT_STARTED nor
 * COMPLETED.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserArtistDao {
    /**
     * Returns every non-archived row, including COMPLETED and NOT_STARTED; order is unspecified
     * because the query has no ORDER BY.
     */
    @Query("SELECT * FROM user_artists WHERE userId=:user AND status != 'ARCHIVED'")
    suspend fun getLibrary(user: String): List<UserArtistEntity>

    /**
     * Leaves notListenedAt and the other stamps untouched; restore later overwrites notListenedAt.
     */
    @Query("UPDATE user_artists SET status='ARCHIVED', archivedAt=:now WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun archive(user: String, artist: String, now: Long = System.currentTimeMillis())

    /**
     * Runs the same UPDATE as moveToUnlistened, so any status becomes NOT_LISTENED, not only
     * ARCHIVED.
     */
    @Query("UPDATE user_artists SET status='NOT_LISTENED', archivedAt=NULL, notListenedAt=:now WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun restore(user: String, artist: String, now: Long = System.currentTimeMillis())

    /** Send the artist back to NOT_LISTENED, clearing any archive stamp. */
    @Query("UPDATE user_artists SET status='NOT_LISTENED', archivedAt=NULL, notListenedAt=:now WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun moveToUnlistened(user: String, artist: String, now: Long = System.currentTimeMillis())

    /** Mark the artist COMPLETED at [at]. */
    @Query("UPDATE user_artists SET status='COMPLETED', completedAt=:at, lastCheckedAt=:at, notListenedAt=NULL WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun setCompleted(user: String, artist: String, at: Long)

    /**
     * Resets only status and completedAt; the lastCheckedAt that setCompleted wrote and the
     * notListenedAt it cleared stay as they are.
     */
    @Query("UPDATE user_artists SET status='NOT_STARTED', completedAt=NULL WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun undoCompletion(user: String, artist: String, now: Long = System.currentTimeMillis())

    /**
     * COALESCE keeps the earliest exploration stamp: with firstExploredAt at 100, a call with
     * started 200 sets lastCheckedAt to 200 but leaves firstExploredAt at 100; a null started
     * writes null into lastCheckedAt.
     */
    @Query("UPDATE user_artists SET status=:status, lastCheckedAt=:started, firstExploredAt=COALESCE(firstExploredAt, :started) WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun setExploring(user: String, artist: String, status: String, started: Long?, now: Long = System.currentTimeMillis())

    /** Stamps lastCheckedAt only; status is left as is. */
    @Query("UPDATE user_artists SET lastCheckedAt=:at WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun setChecked(user: String, artist: String, at: Long)

    /** Advance the caught-up checkpoint. `MAX` keeps it from ever moving backwards. */
    @Query("UPDATE user_artists SET caughtUpAt=MAX(COALESCE(caughtUpAt, 0), :at) WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun setCaughtUp(user: String, artist: String, at: Long)

    /** New-music flag. ON moves an ARCHIVED artist back to NOT_LISTENED; OFF leaves the status
     *  unchanged. */
    @Query("UPDATE user_artists SET hasNewMusic=:has, status=CASE WHEN :has AND status='ARCHIVED' THEN 'NOT_LISTENED' ELSE status END, archivedAt=CASE WHEN :has THEN NULL ELSE archivedAt END, notListenedAt=CASE WHEN :has AND status NOT IN ('NOT_STARTED','COMPLETED') AND notListenedAt IS NULL THEN :now ELSE notListenedAt END WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun setNewMusic(user: String, artist: String, has: Boolean, now: Long = System.currentTimeMillis())

    /** Remove the user's row for this artist. */
    @Query("DELETE FROM user_artists WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun deletePermanent(user: String, artist: String)

    /**
     * Includes ARCHIVED rows, unlike getLibrary.
     */
    @Query("SELECT * FROM user_artists WHERE userId=:user")
    suspend fun all(user: String): List<UserArtistEntity>

    /**
     * Returns null when the user has no row for that artist.
     */
    @Query("SELECT * FROM user_artists WHERE userId=:user AND spotifyArtistId=:artist")
    suspend fun getOne(user: String, artist: String): UserArtistEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(e: UserArtistEntity): Long
}
