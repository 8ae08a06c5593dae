/*
 * Declares artist storage: an insert that replaces any row clashing on a key, and a lookup by
 * spotifyArtistId that returns null when absent.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatalogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertArtist(e: ArtistEntity)

    @Query("SELECT * FROM artists WHERE spotifyArtistId=:id LIMIT 1")
    suspend fun artist(id: String): ArtistEntity?
}
