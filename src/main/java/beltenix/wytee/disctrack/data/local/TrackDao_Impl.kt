/*
 * Implements TrackDao on a RoomDatabase. Each method prepares its SQL on a connection handed out
 * by performSuspending, binds arguments by position, steps the statement and closes it in a
 * finally block. Reads take read-only connections and map rows into UserTrackEntity or
 * MyTrackCount. The insert and both deletes run as writes inside a transaction. Inserts share one
 * adapter built in init, which holds the INSERT OR IGNORE statement and binds each entity field to
 * its placeholder.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL")
public class TrackDao_Impl(
    __db: RoomDatabase,
) : TrackDao {
    private val __db: RoomDatabase

    /**
     * Built once in init and reused for every insert; its createQuery column list and its bind
     * positions must stay in the same order.
     */
    private val __insertAdapterOfUserTrackEntity: EntityInsertAdapter<UserTrackEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfUserTrackEntity = object : EntityInsertAdapter<UserTrackEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR IGNORE INTO `user_tracks` (`userId`,`spotifyArtistId`,`spotifyTrackId`,`title`,`albumTitle`,`imageUrl`,`durationMs`,`isrc`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

            // Binds positions 1 to 9 in the order of the column list in createQuery; moving a
            // column in one place but not the other would store values in the wrong columns.
            protected override fun bind(statement: SQLiteStatement, entity: UserTrackEntity) {
                statement.bindText(1, entity.userId)
                statement.bindText(2, entity.spotifyArtistId)
                statement.bindText(3, entity.spotifyTrackId)
                statement.bindText(4, entity.title)
                val _tmpAlbumTitle: String? = entity.albumTitle
                // albumTitle, imageUrl and isrc are nullable, so an absent value is bound as SQL
                // NULL instead of text.
                if (_tmpAlbumTitle == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpAlbumTitle)
                }
                val _tmpImageUrl: String? = entity.imageUrl
                if (_tmpImageUrl == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpImageUrl)
                }
                // durationMs and addedAt are non-null Longs and are bound directly.
                statement.bindLong(7, entity.durationMs)
                val _tmpIsrc: String? = entity.isrc
                if (_tmpIsrc == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpIsrc)
                }
                statement.bindLong(9, entity.addedAt)
            }
        }
    }

    /**
     * Runs as a write (read-only false) inside a transaction; with the IGNORE strategy Room
     * returns -1 when the row is skipped, otherwise the new row id.
     */
    public override suspend fun insert(e: UserTrackEntity): Long = performSuspending(__db, false,
        true) { _connection ->
        __insertAdapterOfUserTrackEntity.insertAndReturnId(_connection, e)
    }

    public override suspend fun forArtist(user: String, artist: String): List<UserTrackEntity> {
        // The :user and :artist names from TrackDao become positional ? placeholders here, bound
        // as 1 and 2 below.
        val _sql: String = "SELECT * FROM user_tracks WHERE userId=? AND spotifyArtistId=? ORDER BY addedAt ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            // The finally block closes the statement even when binding or reading throws, so an
            // exception does not leave it open.
            try {
                _stmt.bindText(_argIndex, user)
                _argIndex = 2
                _stmt.bindText(_argIndex, artist)
                // SELECT * gives no fixed column order, so each index is looked up by name; a
                // missing column throws here before any row is read.
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfSpotifyArtistId: Int = getColumnIndexOrThrow(_stmt,
                    "spotifyArtistId")
                val _columnIndexOfSpotifyTrackId: Int = getColumnIndexOrThrow(_stmt,
                    "spotifyTrackId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfAlbumTitle: Int = getColumnIndexOrThrow(_stmt, "albumTitle")
                val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
                val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
                val _columnIndexOfIsrc: Int = getColumnIndexOrThrow(_stmt, "isrc")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _result: MutableList<UserTrackEntity> = mutableListOf()
                // Each step() advances one row in ascending addedAt order; when nothing matches,
                // the loop never runs and an empty list is returned rather than null.
                while (_stmt.step()) {
                    val _item: UserTrackEntity
                    val _tmpUserId: String
                    _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    val _tmpSpotifyArtistId: String
                    _tmpSpotifyArtistId = _stmt.getText(_columnIndexOfSpotifyArtistId)
                    val _tmpSpotifyTrackId: String
                    _tmpSpotifyTrackId = _stmt.getText(_columnIndexOfSpotifyTrackId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    // Nullable columns are checked with isNull first; the non-null columns above
                    // and below are read straight with getText or getLong.
                    val _tmpAlbumTitle: String?
                    if (_stmt.isNull(_columnIndexOfAlbumTitle)) {
                        _tmpAlbumTitle = null
                    } else {
                        _tmpAlbumTitle = _stmt.getText(_columnIndexOfAlbumTitle)
                    }
                    val _tmpImageUrl: String?
                    if (_stmt.isNull(_columnIndexOfImageUrl)) {
                        _tmpImageUrl = null
                    } else {
                        _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                    }
                    val _tmpDurationMs: Long
                    _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
                    val _tmpIsrc: String?
                    if (_stmt.isNull(_columnIndexOfIsrc)) {
                        _tmpIsrc = null
                    } else {
                        _tmpIsrc = _stmt.getText(_columnIndexOfIsrc)
                    }
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    // Arguments are positional, so they must follow the parameter order of
                    // UserTrackEntity's constructor.
                    _item =
                        UserTrackEntity(_tmpUserId,_tmpSpotifyArtistId,_tmpSpotifyTrackId,_tmpTitle,_tmpAlbumTitle,_tmpImageUrl,_tmpDurationMs,_tmpIsrc,_tmpAddedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun countsForUser(user: String): List<MyTrackCount> {
        val _sql: String =
            "SELECT spotifyArtistId AS artistId, COUNT(*) AS count FROM user_tracks WHERE userId=? GROUP BY spotifyArtistId"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, user)
                // Indices are fixed because the SELECT list is artistId then count; reordering the
                // SQL means changing these too.
                val _columnIndexOfArtistId: Int = 0
                val _columnIndexOfCount: Int = 1
                val _result: MutableList<MyTrackCount> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MyTrackCount
                    val _tmpArtistId: String
                    _tmpArtistId = _stmt.getText(_columnIndexOfArtistId)
                    val _tmpCount: Int
                    // SQLite returns COUNT as a 64-bit integer, and it is narrowed to Int for
                    // MyTrackCount.
                    _tmpCount = _stmt.getLong(_columnIndexOfCount).toInt()
                    _item = MyTrackCount(_tmpArtistId,_tmpCount)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun totalCount(user: String): Int {
        val _sql: String = "SELECT COUNT(*) FROM user_tracks WHERE userId=?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, user)
                val _result: Int
                // COUNT(*) yields one row even when the user has no tracks, which reads as 0; the
                // else branch covers only a statement that returns no row.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun delete(
        user: String,
        artist: String,
        track: String,
    ) {
        val _sql: String =
            "DELETE FROM user_tracks WHERE userId=? AND spotifyArtistId=? AND spotifyTrackId=?"
        // Write in a transaction; step() runs the DELETE once, and matching no row is not an
        // error.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, user)
                _argIndex = 2
                _stmt.bindText(_argIndex, artist)
                _argIndex = 3
                _stmt.bindText(_argIndex, track)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deleteForArtist(user: String, artist: String) {
        val _sql: String = "DELETE FROM user_tracks WHERE userId=? AND spotifyArtistId=?"
        // Removes every track of this artist for this user; other users' rows for the same artist
        // id stay.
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

    public companion object {
        /**
         * Empty because every column is bound as text or long, so no type converter is needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
