/*
 * Stores and reads new-release events in the new_release_events table for a RoomDatabase. Every
 * method opens a connection through performSuspending: reads ask for a read-only connection
 * without a transaction, and writes ask for a write connection inside a transaction. Writes go
 * through upsertNewRelease (insert, or update when the insert is ignored), catchUpArtist (stamps
 * unread rows) and deleteNewReleaseEvents. Reads look up one event by user, artist and release, or
 * list unread events. Each query prepares a statement, binds arguments in placeholder order, steps
 * it, maps columns by name into NewReleaseEventEntity and closes the statement in finally.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * The two adapters are built once in init and reused by every upsert, and all queries share the
 * database passed in here.
 */
public class HistoryDao_Impl(
  __db: RoomDatabase,
) : HistoryDao {
  /**
   * Passed to performSuspending by each method, which supplies the connection that statements are
   * prepared on.
   */
  private val __db: RoomDatabase

  /**
   * Used only by upsertNewRelease, where its -1 return decides whether the update adapter runs.
   */
  private val __insertAdapterOfNewReleaseEventEntity: EntityInsertAdapter<NewReleaseEventEntity>

  /**
   * Runs only after an insert was ignored, so it only ever touches a row that already exists.
   */
  private val __updateAdapterOfNewReleaseEventEntity: EntityDeleteOrUpdateAdapter<NewReleaseEventEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfNewReleaseEventEntity = object : EntityInsertAdapter<NewReleaseEventEntity>() {
      // The bound id passes through nullif(?, 0), so an entity with id 0 is stored with a NULL id
      // and SQLite picks the key; a nonzero id is kept as given. INSERT OR IGNORE drops a row that
      // breaks a uniqueness constraint; upsertNewRelease then updates the existing event.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `new_release_events` (`id`,`userId`,`spotifyArtistId`,`releaseId`,`title`,`releaseDate`,`imageUrl`,`detectedAt`,`caughtUpAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Positions 1 to 9 follow the column list in the INSERT text, so reordering columns there
      // means reordering these binds too.
      protected override fun bind(statement: SQLiteStatement, entity: NewReleaseEventEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.spotifyArtistId)
        statement.bindText(4, entity.releaseId)
        statement.bindText(5, entity.title)
        // Nullable fields (releaseDate, imageUrl, caughtUpAt) bind SQL NULL when absent, so a
        // stored row keeps NULL rather than a placeholder value.
        val _tmpReleaseDate: String? = entity.releaseDate
        if (_tmpReleaseDate == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpReleaseDate)
        }
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpImageUrl)
        }
        statement.bindLong(8, entity.detectedAt)
        val _tmpCaughtUpAt: Long? = entity.caughtUpAt
        if (_tmpCaughtUpAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpCaughtUpAt)
        }
      }
    }
    this.__updateAdapterOfNewReleaseEventEntity = object : EntityDeleteOrUpdateAdapter<NewReleaseEventEntity>() {
      // Matches the event by its unique key and rewrites what is shown of the release; id,
      // detectedAt and caughtUpAt stay as stored.
      protected override fun createQuery(): String = "UPDATE `new_release_events` SET `title` = ?,`releaseDate` = ?,`imageUrl` = ? WHERE `userId` = ? AND `spotifyArtistId` = ? AND `releaseId` = ?"

      // Positions 1 to 3 fill the SET list and 4 to 6 fill the WHERE key, matching the order of
      // placeholders in the UPDATE text.
      protected override fun bind(statement: SQLiteStatement, entity: NewReleaseEventEntity) {
        statement.bindText(1, entity.title)
        val _tmpReleaseDate: String? = entity.releaseDate
        if (_tmpReleaseDate == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpReleaseDate)
        }
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpImageUrl)
        }
        // The key columns are bound last because the WHERE clause follows the SET clause in the
        // statement.
        statement.bindText(4, entity.userId)
        statement.bindText(5, entity.spotifyArtistId)
        statement.bindText(6, entity.releaseId)
      }
    }
  }

  /**
   * Inserts the event, or, when one is stored for the same user, artist and release (the insert
   * is ignored and returns -1), updates its title, date and image. The flags open a write
   * connection inside a transaction.
   */
  public override suspend fun upsertNewRelease(event: NewReleaseEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    if (__insertAdapterOfNewReleaseEventEntity.insertAndReturnId(_connection, event) == -1L) {
      // Because caughtUpAt is never rewritten here, an event that was already caught up stays
      // caught up when the same release is upserted again. The count of updated rows is discarded.
      __updateAdapterOfNewReleaseEventEntity.handle(_connection, event)
    }
  }

  /**
   * Returns the event stored for this user, artist and release, or null when none matches. LIMIT 1
   * keeps only the first row.
   */
  public override suspend fun releaseEvent(
    userId: String,
    spotifyArtistId: String,
    releaseId: String,
  ): NewReleaseEventEntity? {
    val _sql: String = "SELECT * FROM new_release_events WHERE userId=? AND spotifyArtistId=? AND releaseId=? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The index follows the three placeholders in order: user, artist, then release.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, spotifyArtistId)
        _argIndex = 3
        _stmt.bindText(_argIndex, releaseId)
        // Indexes are resolved by name once before stepping, and getColumnIndexOrThrow throws if
        // SELECT * lacks a column, such as when the table has no caughtUpAt.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfSpotifyArtistId: Int = getColumnIndexOrThrow(_stmt, "spotifyArtistId")
        val _columnIndexOfReleaseId: Int = getColumnIndexOrThrow(_stmt, "releaseId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfDetectedAt: Int = getColumnIndexOrThrow(_stmt, "detectedAt")
        val _columnIndexOfCaughtUpAt: Int = getColumnIndexOrThrow(_stmt, "caughtUpAt")
        val _result: NewReleaseEventEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpSpotifyArtistId: String
          _tmpSpotifyArtistId = _stmt.getText(_columnIndexOfSpotifyArtistId)
          val _tmpReleaseId: String
          _tmpReleaseId = _stmt.getText(_columnIndexOfReleaseId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpDetectedAt: Long
          _tmpDetectedAt = _stmt.getLong(_columnIndexOfDetectedAt)
          val _tmpCaughtUpAt: Long?
          if (_stmt.isNull(_columnIndexOfCaughtUpAt)) {
            _tmpCaughtUpAt = null
          } else {
            _tmpCaughtUpAt = _stmt.getLong(_columnIndexOfCaughtUpAt)
          }
          // Arguments are positional in the order id, userId, spotifyArtistId, releaseId, title,
          // releaseDate, imageUrl, detectedAt, caughtUpAt, and must match the
          // NewReleaseEventEntity constructor.
          _result = NewReleaseEventEntity(_tmpId,_tmpUserId,_tmpSpotifyArtistId,_tmpReleaseId,_tmpTitle,_tmpReleaseDate,_tmpImageUrl,_tmpDetectedAt,_tmpCaughtUpAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the user's unread events, those with caughtUpAt NULL, only for artists the same user has
   * in user_artists with isArchived=0. Events for removed artists stay stored but are hidden here;
   * archived ones (status ARCHIVED) are left out by DiscTrackRepository.outstandingNewReleases. No
   * ORDER BY is given, so row order is unspecified. An empty list means none.
   */
  public override suspend fun outstanding(userId: String): List<NewReleaseEventEntity> {
    // The same userId fills both placeholders: one filters the events and the other limits the
    // subquery to that user's unarchived artists.
    val _sql: String = "SELECT * FROM new_release_events WHERE userId=? AND caughtUpAt IS NULL AND spotifyArtistId IN (SELECT spotifyArtistId FROM user_artists WHERE userId=? AND isArchived=0)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        // Second binding of userId, for the user_artists subquery.
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfSpotifyArtistId: Int = getColumnIndexOrThrow(_stmt, "spotifyArtistId")
        val _columnIndexOfReleaseId: Int = getColumnIndexOrThrow(_stmt, "releaseId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfDetectedAt: Int = getColumnIndexOrThrow(_stmt, "detectedAt")
        val _columnIndexOfCaughtUpAt: Int = getColumnIndexOrThrow(_stmt, "caughtUpAt")
        val _result: MutableList<NewReleaseEventEntity> = mutableListOf()
        // Collects every matching row, so with no unread events the method returns an empty list.
        while (_stmt.step()) {
          val _item: NewReleaseEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpSpotifyArtistId: String
          _tmpSpotifyArtistId = _stmt.getText(_columnIndexOfSpotifyArtistId)
          val _tmpReleaseId: String
          _tmpReleaseId = _stmt.getText(_columnIndexOfReleaseId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpDetectedAt: Long
          _tmpDetectedAt = _stmt.getLong(_columnIndexOfDetectedAt)
          val _tmpCaughtUpAt: Long?
          if (_stmt.isNull(_columnIndexOfCaughtUpAt)) {
            _tmpCaughtUpAt = null
          } else {
            _tmpCaughtUpAt = _stmt.getLong(_columnIndexOfCaughtUpAt)
          }
          _item = NewReleaseEventEntity(_tmpId,_tmpUserId,_tmpSpotifyArtistId,_tmpReleaseId,_tmpTitle,_tmpReleaseDate,_tmpImageUrl,_tmpDetectedAt,_tmpCaughtUpAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists one artist's unread events newest first, for example detectedAt 100, 300 and 200 come
   * back as 300, 200, 100. Unlike outstanding, it does not consult user_artists, so an archived
   * artist's events are still returned.
   */
  public override suspend fun outstandingForArtist(userId: String, spotifyArtistId: String): List<NewReleaseEventEntity> {
    val _sql: String = "SELECT * FROM new_release_events WHERE userId=? AND spotifyArtistId=? AND caughtUpAt IS NULL ORDER BY detectedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, spotifyArtistId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfSpotifyArtistId: Int = getColumnIndexOrThrow(_stmt, "spotifyArtistId")
        val _columnIndexOfReleaseId: Int = getColumnIndexOrThrow(_stmt, "releaseId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfDetectedAt: Int = getColumnIndexOrThrow(_stmt, "detectedAt")
        val _columnIndexOfCaughtUpAt: Int = getColumnIndexOrThrow(_stmt, "caughtUpAt")
        val _result: MutableList<NewReleaseEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NewReleaseEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpSpotifyArtistId: String
          _tmpSpotifyArtistId = _stmt.getText(_columnIndexOfSpotifyArtistId)
          val _tmpReleaseId: String
          _tmpReleaseId = _stmt.getText(_columnIndexOfReleaseId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpDetectedAt: Long
          _tmpDetectedAt = _stmt.getLong(_columnIndexOfDetectedAt)
          val _tmpCaughtUpAt: Long?
          if (_stmt.isNull(_columnIndexOfCaughtUpAt)) {
            _tmpCaughtUpAt = null
          } else {
            _tmpCaughtUpAt = _stmt.getLong(_columnIndexOfCaughtUpAt)
          }
          _item = NewReleaseEventEntity(_tmpId,_tmpUserId,_tmpSpotifyArtistId,_tmpReleaseId,_tmpTitle,_tmpReleaseDate,_tmpImageUrl,_tmpDetectedAt,_tmpCaughtUpAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks each unread event for this user and artist with the given time. Because of the IS NULL
   * filter, rows caught up earlier keep their first stamp: with caughtUpAt 5000 and rows NULL,
   * NULL and 1000, the result is 5000, 5000 and 1000. Afterwards outstandingForArtist returns an
   * empty list for the pair.
   */
  public override suspend fun catchUpArtist(
    userId: String,
    spotifyArtistId: String,
    caughtUpAt: Long,
  ) {
    val _sql: String = "UPDATE new_release_events SET caughtUpAt=? WHERE userId=? AND spotifyArtistId=? AND caughtUpAt IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The timestamp is bound first because the SET placeholder precedes the WHERE
        // placeholders.
        _stmt.bindLong(_argIndex, caughtUpAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        _argIndex = 3
        _stmt.bindText(_argIndex, spotifyArtistId)
        // One step executes the UPDATE, and no count of changed rows is returned to the caller.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all events for the user and artist, read or unread. Afterwards releaseEvent returns
   * null for them and a later upsertNewRelease inserts a new row instead of updating.
   */
  public override suspend fun deleteNewReleaseEvents(userId: String, spotifyArtistId: String) {
    val _sql: String = "DELETE FROM new_release_events WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, spotifyArtistId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is bound and read as text or long directly, with no type
     * converter involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
