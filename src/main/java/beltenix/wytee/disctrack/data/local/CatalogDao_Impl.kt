/*
 * Implements CatalogDao over a RoomDatabase by preparing SQLite statements by hand. Writes go
 * through one insert adapter built in init. Its bind step maps each ArtistEntity property to a
 * numbered placeholder. Reads prepare the lookup query, bind the id and rebuild an ArtistEntity
 * from the single result row. Both methods run inside performSuspending, the write in a
 * transaction and the read as read-only. The column list in the insert SQL, the bind positions and
 * the constructor argument order must stay in step with ArtistEntity's property order.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "REMOVAL"
)
public class CatalogDao_Impl(
  __db: RoomDatabase,
) : CatalogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfArtistEntity: EntityInsertAdapter<ArtistEntity>
  /**
   * Builds the insert adapter once per DAO instance, so every upsert reuses the same SQL and
   * binding logic.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfArtistEntity = object : EntityInsertAdapter<ArtistEntity>() {
      // nullif(?, 0) turns the default id 0 into NULL, so SQLite assigns a fresh rowid. OR REPLACE
      // then deletes any row clashing on id or spotifyArtistId before inserting, so re-saving a
      // known artist with id 0 gives it a new id.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `artists` (`id`,`spotifyArtistId`,`name`,`spotifyUri`,`imageUrl`,`followers`,`genresCsv`,`popularity`,`latestReleaseId`,`latestReleaseTitle`,`latestReleaseDate`,`latestReleaseImageUrl`,`metadataUpdatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ArtistEntity) {
        // Placeholders are 1-based and follow the column list above: position 1 is id and position
        // 13 is metadataUpdatedAt.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.spotifyArtistId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.spotifyUri)
        // Each nullable property binds SQL NULL when it is null and text otherwise; the same
        // pattern repeats for positions 9 to 12.
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpImageUrl)
        }
        // Int properties are stored through bindLong, and reads narrow them back with toInt.
        statement.bindLong(6, entity.followers.toLong())
        statement.bindText(7, entity.genresCsv)
        statement.bindLong(8, entity.popularity.toLong())
        val _tmpLatestReleaseId: String? = entity.latestReleaseId
        if (_tmpLatestReleaseId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLatestReleaseId)
        }
        val _tmpLatestReleaseTitle: String? = entity.latestReleaseTitle
        if (_tmpLatestReleaseTitle == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLatestReleaseTitle)
        }
        val _tmpLatestReleaseDate: String? = entity.latestReleaseDate
        if (_tmpLatestReleaseDate == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLatestReleaseDate)
        }
        val _tmpLatestReleaseImageUrl: String? = entity.latestReleaseImageUrl
        if (_tmpLatestReleaseImageUrl == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLatestReleaseImageUrl)
        }
        statement.bindLong(13, entity.metadataUpdatedAt)
      }
    }
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction (inTransaction true), so the delete
   * and insert done by REPLACE commit together.
   */
  public override suspend fun upsertArtist(e: ArtistEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfArtistEntity.insert(_connection, e)
  }

  public override suspend fun artist(id: String): ArtistEntity? {
    val _sql: String = "SELECT * FROM artists WHERE spotifyArtistId=? LIMIT 1"
    // Read-only and outside a transaction; returns null when no row has this spotifyArtistId.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // SQLite parameters are 1-based, so the single id argument goes in slot 1.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        // Column positions are resolved by name because SELECT * fixes no order in this code; a
        // missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSpotifyArtistId: Int = getColumnIndexOrThrow(_stmt, "spotifyArtistId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSpotifyUri: Int = getColumnIndexOrThrow(_stmt, "spotifyUri")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfFollowers: Int = getColumnIndexOrThrow(_stmt, "followers")
        val _columnIndexOfGenresCsv: Int = getColumnIndexOrThrow(_stmt, "genresCsv")
        val _columnIndexOfPopularity: Int = getColumnIndexOrThrow(_stmt, "popularity")
        val _columnIndexOfLatestReleaseId: Int = getColumnIndexOrThrow(_stmt, "latestReleaseId")
        val _columnIndexOfLatestReleaseTitle: Int = getColumnIndexOrThrow(_stmt, "latestReleaseTitle")
        val _columnIndexOfLatestReleaseDate: Int = getColumnIndexOrThrow(_stmt, "latestReleaseDate")
        val _columnIndexOfLatestReleaseImageUrl: Int = getColumnIndexOrThrow(_stmt,
            "latestReleaseImageUrl")
        val _columnIndexOfMetadataUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "metadataUpdatedAt")
        val _result: ArtistEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSpotifyArtistId: String
          _tmpSpotifyArtistId = _stmt.getText(_columnIndexOfSpotifyArtistId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSpotifyUri: String
          _tmpSpotifyUri = _stmt.getText(_columnIndexOfSpotifyUri)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpFollowers: Int
          // toInt keeps the low 32 bits, which round-trips values that were written from the Int
          // properties.
          _tmpFollowers = _stmt.getLong(_columnIndexOfFollowers).toInt()
          val _tmpGenresCsv: String
          _tmpGenresCsv = _stmt.getText(_columnIndexOfGenresCsv)
          val _tmpPopularity: Int
          _tmpPopularity = _stmt.getLong(_columnIndexOfPopularity).toInt()
          val _tmpLatestReleaseId: String?
          if (_stmt.isNull(_columnIndexOfLatestReleaseId)) {
            _tmpLatestReleaseId = null
          } else {
            _tmpLatestReleaseId = _stmt.getText(_columnIndexOfLatestReleaseId)
          }
          val _tmpLatestReleaseTitle: String?
          if (_stmt.isNull(_columnIndexOfLatestReleaseTitle)) {
            _tmpLatestReleaseTitle = null
          } else {
            _tmpLatestReleaseTitle = _stmt.getText(_columnIndexOfLatestReleaseTitle)
          }
          val _tmpLatestReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfLatestReleaseDate)) {
            _tmpLatestReleaseDate = null
          } else {
            _tmpLatestReleaseDate = _stmt.getText(_columnIndexOfLatestReleaseDate)
          }
          val _tmpLatestReleaseImageUrl: String?
          if (_stmt.isNull(_columnIndexOfLatestReleaseImageUrl)) {
            _tmpLatestReleaseImageUrl = null
          } else {
            _tmpLatestReleaseImageUrl = _stmt.getText(_columnIndexOfLatestReleaseImageUrl)
          }
          val _tmpMetadataUpdatedAt: Long
          _tmpMetadataUpdatedAt = _stmt.getLong(_columnIndexOfMetadataUpdatedAt)
          // Arguments are positional and must match ArtistEntity's constructor order.
          _result =
              ArtistEntity(_tmpId,_tmpSpotifyArtistId,_tmpName,_tmpSpotifyUri,_tmpImageUrl,_tmpFollowers,_tmpGenresCsv,_tmpPopularity,_tmpLatestReleaseId,_tmpLatestReleaseTitle,_tmpLatestReleaseDate,_tmpLatestReleaseImageUrl,_tmpMetadataUpdatedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closes the statement whether the read returns or throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to a Long, Int or String, so no type converters are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
