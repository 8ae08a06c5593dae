/*
 * Stores and changes the user_artists rows that link a user to an artist, each with a status
 * string and a set of timestamps. Every method goes through performSuspending on __db. Each
 * prepares one SQLiteStatement, binds the SET values first and the (userId, spotifyArtistId) keys
 * last, steps it, and closes it in a finally block. Reads turn each row into a UserArtistEntity
 * column by column. Each status change is a single UPDATE that sets the status and its matching
 * timestamps together. New rows go through the insert adapter built in init, which skips a
 * duplicate pair instead of replacing it.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room implementation of UserArtistDao over the user_artists table. Each statement is the DAO's
 * @Query text with its named parameters turned into `?` in order of appearance; a parameter used
 * more than once is bound at each of its places.
 */
@Suppress(
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "REMOVAL"
)
public class UserArtistDao_Impl(
  __db: RoomDatabase,
) : UserArtistDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call; it holds both the INSERT text and the
   * order in which entity fields are bound to it.
   */
  private val __insertAdapterOfUserArtistEntity: EntityInsertAdapter<UserArtistEntity>
  init {
    this.__db = __db
    // Room asks this anonymous adapter for its SQL through createQuery and fills the placeholders
    // through bind for each entity it inserts.
    this.__insertAdapterOfUserArtistEntity = object : EntityInsertAdapter<UserArtistEntity>() {
      // nullif(?, 0) lets SQLite assign the id of a new row; OR IGNORE skips a row that clashes on
      // (userId, spotifyArtistId).
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `user_artists` (`id`,`userId`,`spotifyArtistId`,`status`,`addedAt`,`startedAt`,`completedAt`,`lastCheckedAt`,`hasNewMusic`,`isArchived`,`updatedAt`,`archivedAt`,`notListenedAt`,`firstExploredAt`,`caughtUpAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions 1 to 15 follow the column order in createQuery; Booleans are stored as 0/1.
      protected override fun bind(statement: SQLiteStatement, entity: UserArtistEntity) {
        // An id of 0 is turned into NULL by nullif in the SQL, so an entity built with id 0 gets a
        // new rowid. Any other id, say 42, is written as 42.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.spotifyArtistId)
        statement.bindText(4, entity.status)
        statement.bindLong(5, entity.addedAt)
        // Each nullable timestamp is copied to a local so the null check and the bind read one
        // value. Null is written as SQL NULL, never as 0.
        val _tmpStartedAt: Long? = entity.startedAt
        if (_tmpStartedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpStartedAt)
        }
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpCompletedAt)
        }
        // lastCheckedAt and updatedAt are non-null Longs, so they are bound directly with no null
        // branch.
        statement.bindLong(8, entity.lastCheckedAt)
        val _tmpHasNewMusic: Int = if (entity.hasNewMusic) 1 else 0
        statement.bindLong(9, _tmpHasNewMusic.toLong())
        val _tmpIsArchived: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(10, _tmpIsArchived.toLong())
        statement.bindLong(11, entity.updatedAt)
        val _tmpArchivedAt: Long? = entity.archivedAt
        if (_tmpArchivedAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpArchivedAt)
        }
        val _tmpNotListenedAt: Long? = entity.notListenedAt
        if (_tmpNotListenedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpNotListenedAt)
        }
        val _tmpFirstExploredAt: Long? = entity.firstExploredAt
        if (_tmpFirstExploredAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpFirstExploredAt)
        }
        val _tmpCaughtUpAt: Long? = entity.caughtUpAt
        if (_tmpCaughtUpAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpCaughtUpAt)
        }
      }
    }
  }

  /**
   * Columns are looked up by name after SELECT *, so a missing column throws instead of reading
   * the wrong one.
   */
  public override suspend fun getLibrary(user: String): List<UserArtistEntity> {
    // Only rows whose status is the text 'ARCHIVED' are left out. The isArchived column is not
    // tested, so a row with isArchived true but another status is still returned.
    val _sql: String = "SELECT * FROM user_artists WHERE userId=? AND status != 'ARCHIVED'"
    // The flags ask for a read-only connection with no explicit transaction; the write methods
    // below pass the opposite pair.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        // Column indexes are resolved once, before any row is stepped, and the same indexes are
        // reused for every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfSpotifyArtistId: Int = getColumnIndexOrThrow(_stmt, "spotifyArtistId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfLastCheckedAt: Int = getColumnIndexOrThrow(_stmt, "lastCheckedAt")
        val _columnIndexOfHasNewMusic: Int = getColumnIndexOrThrow(_stmt, "hasNewMusic")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _columnIndexOfNotListenedAt: Int = getColumnIndexOrThrow(_stmt, "notListenedAt")
        val _columnIndexOfFirstExploredAt: Int = getColumnIndexOrThrow(_stmt, "firstExploredAt")
        val _columnIndexOfCaughtUpAt: Int = getColumnIndexOrThrow(_stmt, "caughtUpAt")
        val _result: MutableList<UserArtistEntity> = mutableListOf()
        // step() returns false once no row is left. An unknown user therefore yields an empty
        // list, never null.
        while (_stmt.step()) {
          val _item: UserArtistEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpSpotifyArtistId: String
          _tmpSpotifyArtistId = _stmt.getText(_columnIndexOfSpotifyArtistId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          // isNull is checked before getLong so that a NULL column becomes a Kotlin null rather
          // than a number.
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpLastCheckedAt: Long
          _tmpLastCheckedAt = _stmt.getLong(_columnIndexOfLastCheckedAt)
          val _tmpHasNewMusic: Boolean
          val _tmp_hasNewMusic: Int
          // Any nonzero stored value reads as true: 1 or 2 give true, and only 0 gives false.
          _tmp_hasNewMusic = _stmt.getLong(_columnIndexOfHasNewMusic).toInt()
          _tmpHasNewMusic = _tmp_hasNewMusic != 0
          val _tmpIsArchived: Boolean
          val _tmp_isArchived: Int
          _tmp_isArchived = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_isArchived != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpArchivedAt: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          val _tmpNotListenedAt: Long?
          if (_stmt.isNull(_columnIndexOfNotListenedAt)) {
            _tmpNotListenedAt = null
          } else {
            _tmpNotListenedAt = _stmt.getLong(_columnIndexOfNotListenedAt)
          }
          val _tmpFirstExploredAt: Long?
          if (_stmt.isNull(_columnIndexOfFirstExploredAt)) {
            _tmpFirstExploredAt = null
          } else {
            _tmpFirstExploredAt = _stmt.getLong(_columnIndexOfFirstExploredAt)
          }
          val _tmpCaughtUpAt: Long?
          if (_stmt.isNull(_columnIndexOfCaughtUpAt)) {
            _tmpCaughtUpAt = null
          } else {
            _tmpCaughtUpAt = _stmt.getLong(_columnIndexOfCaughtUpAt)
          }
          // The arguments are positional, so their order must match the parameter order of
          // UserArtistEntity's constructor.
          _item =
              UserArtistEntity(_tmpId,_tmpUserId,_tmpSpotifyArtistId,_tmpStatus,_tmpAddedAt,_tmpStartedAt,_tmpCompletedAt,_tmpLastCheckedAt,_tmpHasNewMusic,_tmpIsArchived,_tmpUpdatedAt,_tmpArchivedAt,_tmpNotListenedAt,_tmpFirstExploredAt,_tmpCaughtUpAt)
          _result.add(_item)
        }
        // The list is the lambda's value; the finally block closes the statement before it is
        // returned.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SET value comes first, then the WHERE keys, as they appear in the SQL.
   */
  public override suspend fun archive(
    user: String,
    artist: String,
    now: Long,
  ) {
    // Sets status and archivedAt together. The isArchived column is not touched and keeps its old
    // value. A key pair with no row changes nothing and raises no error.
    val _sql: String =
        "UPDATE user_artists SET status='ARCHIVED', archivedAt=? WHERE userId=? AND spotifyArtistId=?"
    // Runs as a write inside a transaction, as does every UPDATE and DELETE below.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, user)
        _argIndex = 3
        _stmt.bindText(_argIndex, artist)
        // step() runs the UPDATE, but its result is not read, so the caller is not told whether
        // any row matched.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun restore(
    user: String,
    artist: String,
    now: Long,
  ) {
    // Moves the row to NOT_LISTENED from any status, not only ARCHIVED. It clears archivedAt and
    // overwrites notListenedAt with [now].
    val _sql: String =
        "UPDATE user_artists SET status='NOT_LISTENED', archivedAt=NULL, notListenedAt=? WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, user)
        _argIndex = 3
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun moveToUnlistened(
    user: String,
    artist: String,
    now: Long,
  ) {
    // This is the same SQL as restore, so both methods leave the same row for the same arguments.
    val _sql: String =
        "UPDATE user_artists SET status='NOT_LISTENED', archivedAt=NULL, notListenedAt=? WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, user)
        _argIndex = 3
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * [at] fills both completedAt and lastCheckedAt, so it is bound twice.
   */
  public override suspend fun setCompleted(
    user: String,
    artist: String,
    at: Long,
  ) {
    // Also clears notListenedAt, while startedAt and firstExploredAt are left as they were. For
    // example, at = 1000 gives completedAt 1000 and lastCheckedAt 1000.
    val _sql: String =
        "UPDATE user_artists SET status='COMPLETED', completedAt=?, lastCheckedAt=?, notListenedAt=NULL WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindLong(_argIndex, at)
        _argIndex = 3
        _stmt.bindText(_argIndex, user)
        _argIndex = 4
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL does not use [now], so nothing is bound for it.
   */
  public override suspend fun undoCompletion(
    user: String,
    artist: String,
    now: Long,
  ) {
    // Sets NOT_STARTED whatever the current status is, and clears only completedAt. lastCheckedAt,
    // notListenedAt and the other timestamps stay as they were.
    val _sql: String =
        "UPDATE user_artists SET status='NOT_STARTED', completedAt=NULL WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        _argIndex = 2
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * [started] is bound at both of its places, as NULL when it is null; [now] is not in the SQL.
   */
  public override suspend fun setExploring(
    user: String,
    artist: String,
    status: String,
    started: Long?,
    now: Long,
  ) {
    // COALESCE keeps an existing firstExploredAt, so only the first non-null [started] sets it.
    // Stored NULL with started 500 becomes 500, and a later call with 900 leaves it at 500.
    // lastCheckedAt is overwritten every time, with NULL when started is null. [status] is written
    // as given, unchecked.
    val _sql: String =
        "UPDATE user_artists SET status=?, lastCheckedAt=?, firstExploredAt=COALESCE(firstExploredAt, ?) WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        if (started == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, started)
        }
        _argIndex = 3
        if (started == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, started)
        }
        _argIndex = 4
        _stmt.bindText(_argIndex, user)
        _argIndex = 5
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setChecked(
    user: String,
    artist: String,
    at: Long,
  ) {
    // Changes only lastCheckedAt; status and every other timestamp are left alone.
    val _sql: String =
        "UPDATE user_artists SET lastCheckedAt=? WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindText(_argIndex, user)
        _argIndex = 3
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setCaughtUp(
    user: String,
    artist: String,
    at: Long,
  ) {
    // MAX over COALESCE(caughtUpAt, 0) never lets caughtUpAt move backward. Stored 800 with at 500
    // stays 800, and with at 1200 becomes 1200. NULL with at 500 becomes 500, while NULL with a
    // negative at becomes 0.
    val _sql: String =
        "UPDATE user_artists SET caughtUpAt=MAX(COALESCE(caughtUpAt, 0), ?) WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindText(_argIndex, user)
        _argIndex = 3
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * [has] appears four times in the SQL and is bound as 0/1 at each place, then [now], then the
   * keys.
   */
  public override suspend fun setNewMusic(
    user: String,
    artist: String,
    has: Boolean,
    now: Long,
  ) {
    // With has false, only hasNewMusic changes, to 0, because every CASE falls to its ELSE branch.
    // With has true, ARCHIVED becomes NOT_LISTENED, archivedAt is cleared, and a null
    // notListenedAt gets [now] unless the status is NOT_STARTED or COMPLETED. SET expressions read
    // the row's old values, so an ARCHIVED row with a null notListenedAt still gets notListenedAt
    // = now.
    val _sql: String =
        "UPDATE user_artists SET hasNewMusic=?, status=CASE WHEN ? AND status='ARCHIVED' THEN 'NOT_LISTENED' ELSE status END, archivedAt=CASE WHEN ? THEN NULL ELSE archivedAt END, notListenedAt=CASE WHEN ? AND status NOT IN ('NOT_STARTED','COMPLETED') AND notListenedAt IS NULL THEN ? ELSE notListenedAt END WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp_1: Int = if (has) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_1.toLong())
        _argIndex = 2
        val _tmp_2: Int = if (has) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_2.toLong())
        _argIndex = 3
        val _tmp_3: Int = if (has) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_3.toLong())
        _argIndex = 4
        val _tmp_4: Int = if (has) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_4.toLong())
        _argIndex = 5
        _stmt.bindLong(_argIndex, now)
        _argIndex = 6
        _stmt.bindText(_argIndex, user)
        _argIndex = 7
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deletePermanent(user: String, artist: String) {
    // Removes the row whatever its status, archived or not. A pair with no row deletes nothing.
    val _sql: String = "DELETE FROM user_artists WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        _argIndex = 2
        _stmt.bindText(_argIndex, artist)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun all(user: String): List<UserArtistEntity> {
    // Uses the same mapping as getLibrary but has no status filter, so archived rows are included.
    val _sql: String = "SELECT * FROM user_artists WHERE userId=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfSpotifyArtistId: Int = getColumnIndexOrThrow(_stmt, "spotifyArtistId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfLastCheckedAt: Int = getColumnIndexOrThrow(_stmt, "lastCheckedAt")
        val _columnIndexOfHasNewMusic: Int = getColumnIndexOrThrow(_stmt, "hasNewMusic")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _columnIndexOfNotListenedAt: Int = getColumnIndexOrThrow(_stmt, "notListenedAt")
        val _columnIndexOfFirstExploredAt: Int = getColumnIndexOrThrow(_stmt, "firstExploredAt")
        val _columnIndexOfCaughtUpAt: Int = getColumnIndexOrThrow(_stmt, "caughtUpAt")
        val _result: MutableList<UserArtistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserArtistEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpSpotifyArtistId: String
          _tmpSpotifyArtistId = _stmt.getText(_columnIndexOfSpotifyArtistId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpLastCheckedAt: Long
          _tmpLastCheckedAt = _stmt.getLong(_columnIndexOfLastCheckedAt)
          val _tmpHasNewMusic: Boolean
          val _tmp_hasNewMusic: Int
          _tmp_hasNewMusic = _stmt.getLong(_columnIndexOfHasNewMusic).toInt()
          _tmpHasNewMusic = _tmp_hasNewMusic != 0
          val _tmpIsArchived: Boolean
          val _tmp_isArchived: Int
          _tmp_isArchived = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_isArchived != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpArchivedAt: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          val _tmpNotListenedAt: Long?
          if (_stmt.isNull(_columnIndexOfNotListenedAt)) {
            _tmpNotListenedAt = null
          } else {
            _tmpNotListenedAt = _stmt.getLong(_columnIndexOfNotListenedAt)
          }
          val _tmpFirstExploredAt: Long?
          if (_stmt.isNull(_columnIndexOfFirstExploredAt)) {
            _tmpFirstExploredAt = null
          } else {
            _tmpFirstExploredAt = _stmt.getLong(_columnIndexOfFirstExploredAt)
          }
          val _tmpCaughtUpAt: Long?
          if (_stmt.isNull(_columnIndexOfCaughtUpAt)) {
            _tmpCaughtUpAt = null
          } else {
            _tmpCaughtUpAt = _stmt.getLong(_columnIndexOfCaughtUpAt)
          }
          _item =
              UserArtistEntity(_tmpId,_tmpUserId,_tmpSpotifyArtistId,_tmpStatus,_tmpAddedAt,_tmpStartedAt,_tmpCompletedAt,_tmpLastCheckedAt,_tmpHasNewMusic,_tmpIsArchived,_tmpUpdatedAt,_tmpArchivedAt,_tmpNotListenedAt,_tmpFirstExploredAt,_tmpCaughtUpAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getOne(user: String, artist: String): UserArtistEntity? {
    // Both keys are bound, so the result is the single row for that user and artist pair, if there
    // is one.
    val _sql: String = "SELECT * FROM user_artists WHERE userId=? AND spotifyArtistId=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        _argIndex = 2
        _stmt.bindText(_argIndex, artist)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfSpotifyArtistId: Int = getColumnIndexOrThrow(_stmt, "spotifyArtistId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfLastCheckedAt: Int = getColumnIndexOrThrow(_stmt, "lastCheckedAt")
        val _columnIndexOfHasNewMusic: Int = getColumnIndexOrThrow(_stmt, "hasNewMusic")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _columnIndexOfNotListenedAt: Int = getColumnIndexOrThrow(_stmt, "notListenedAt")
        val _columnIndexOfFirstExploredAt: Int = getColumnIndexOrThrow(_stmt, "firstExploredAt")
        val _columnIndexOfCaughtUpAt: Int = getColumnIndexOrThrow(_stmt, "caughtUpAt")
        val _result: UserArtistEntity?
        // The unique index on (userId, spotifyArtistId) allows at most one row.
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpSpotifyArtistId: String
          _tmpSpotifyArtistId = _stmt.getText(_columnIndexOfSpotifyArtistId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpLastCheckedAt: Long
          _tmpLastCheckedAt = _stmt.getLong(_columnIndexOfLastCheckedAt)
          val _tmpHasNewMusic: Boolean
          val _tmp_hasNewMusic: Int
          _tmp_hasNewMusic = _stmt.getLong(_columnIndexOfHasNewMusic).toInt()
          _tmpHasNewMusic = _tmp_hasNewMusic != 0
          val _tmpIsArchived: Boolean
          val _tmp_isArchived: Int
          _tmp_isArchived = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_isArchived != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpArchivedAt: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          val _tmpNotListenedAt: Long?
          if (_stmt.isNull(_columnIndexOfNotListenedAt)) {
            _tmpNotListenedAt = null
          } else {
            _tmpNotListenedAt = _stmt.getLong(_columnIndexOfNotListenedAt)
          }
          val _tmpFirstExploredAt: Long?
          if (_stmt.isNull(_columnIndexOfFirstExploredAt)) {
            _tmpFirstExploredAt = null
          } else {
            _tmpFirstExploredAt = _stmt.getLong(_columnIndexOfFirstExploredAt)
          }
          val _tmpCaughtUpAt: Long?
          if (_stmt.isNull(_columnIndexOfCaughtUpAt)) {
            _tmpCaughtUpAt = null
          } else {
            _tmpCaughtUpAt = _stmt.getLong(_columnIndexOfCaughtUpAt)
          }
          _result =
              UserArtistEntity(_tmpId,_tmpUserId,_tmpSpotifyArtistId,_tmpStatus,_tmpAddedAt,_tmpStartedAt,_tmpCompletedAt,_tmpLastCheckedAt,_tmpHasNewMusic,_tmpIsArchived,_tmpUpdatedAt,_tmpArchivedAt,_tmpNotListenedAt,_tmpFirstExploredAt,_tmpCaughtUpAt)
        } else {
          // A pair with no row gives null instead of throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A write in a transaction; a row ignored as a duplicate yields -1 instead of an id.
   */
  public override suspend fun insert(e: UserArtistEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfUserArtistEntity.insertAndReturnId(_connection, e)
  }

  public companion object {
    /**
     * Every column is a plain text or integer type, so no type converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
