package beltenix.wytee.disctrack.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class DiscTrackDatabase_Impl : DiscTrackDatabase() {
  private val _userArtistDao: Lazy<UserArtistDao> = lazy {
    UserArtistDao_Impl(this)
  }

  private val _catalogDao: Lazy<CatalogDao> = lazy {
    CatalogDao_Impl(this)
  }

  private val _trackDao: Lazy<TrackDao> = lazy {
    TrackDao_Impl(this)
  }

  private val _historyDao: Lazy<HistoryDao> = lazy {
    HistoryDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5,
        "10768e23288a9cd104f9047d2ba67cab", "9dce7e8d2d4464a8f1df4e4d0093a164") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `artists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `spotifyArtistId` TEXT NOT NULL, `name` TEXT NOT NULL, `spotifyUri` TEXT NOT NULL, `imageUrl` TEXT, `followers` INTEGER NOT NULL, `genresCsv` TEXT NOT NULL, `popularity` INTEGER NOT NULL, `latestReleaseId` TEXT, `latestReleaseTitle` TEXT, `latestReleaseDate` TEXT, `latestReleaseImageUrl` TEXT, `metadataUpdatedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_artists_spotifyArtistId` ON `artists` (`spotifyArtistId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_artists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `spotifyArtistId` TEXT NOT NULL, `status` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `startedAt` INTEGER, `completedAt` INTEGER, `lastCheckedAt` INTEGER NOT NULL, `hasNewMusic` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `archivedAt` INTEGER, `notListenedAt` INTEGER, `firstExploredAt` INTEGER, `caughtUpAt` INTEGER)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_artists_userId_spotifyArtistId` ON `user_artists` (`userId`, `spotifyArtistId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_artists_status` ON `user_artists` (`status`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_artists_isArchived` ON `user_artists` (`isArchived`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_tracks` (`userId` TEXT NOT NULL, `spotifyArtistId` TEXT NOT NULL, `spotifyTrackId` TEXT NOT NULL, `title` TEXT NOT NULL, `albumTitle` TEXT, `imageUrl` TEXT, `durationMs` INTEGER NOT NULL, `isrc` TEXT, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `spotifyArtistId`, `spotifyTrackId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_tracks_userId_spotifyArtistId` ON `user_tracks` (`userId`, `spotifyArtistId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `new_release_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `spotifyArtistId` TEXT NOT NULL, `releaseId` TEXT NOT NULL, `title` TEXT NOT NULL, `releaseDate` TEXT, `imageUrl` TEXT, `detectedAt` INTEGER NOT NULL, `caughtUpAt` INTEGER)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_new_release_events_userId_spotifyArtistId_releaseId` ON `new_release_events` (`userId`, `spotifyArtistId`, `releaseId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '10768e23288a9cd104f9047d2ba67cab')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `artists`")
        connection.execSQL("DROP TABLE IF EXISTS `user_artists`")
        connection.execSQL("DROP TABLE IF EXISTS `user_tracks`")
        connection.execSQL("DROP TABLE IF EXISTS `new_release_events`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsArtists: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsArtists.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("spotifyArtistId", TableInfo.Column("spotifyArtistId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("spotifyUri", TableInfo.Column("spotifyUri", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("followers", TableInfo.Column("followers", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("genresCsv", TableInfo.Column("genresCsv", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("popularity", TableInfo.Column("popularity", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("latestReleaseId", TableInfo.Column("latestReleaseId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("latestReleaseTitle", TableInfo.Column("latestReleaseTitle", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("latestReleaseDate", TableInfo.Column("latestReleaseDate", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("latestReleaseImageUrl", TableInfo.Column("latestReleaseImageUrl",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArtists.put("metadataUpdatedAt", TableInfo.Column("metadataUpdatedAt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysArtists: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesArtists: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesArtists.add(TableInfo.Index("index_artists_spotifyArtistId", true,
            listOf("spotifyArtistId"), listOf("ASC")))
        val _infoArtists: TableInfo = TableInfo("artists", _columnsArtists, _foreignKeysArtists,
            _indicesArtists)
        val _existingArtists: TableInfo = read(connection, "artists")
        if (!_infoArtists.equals(_existingArtists)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |artists(beltenix.wytee.disctrack.data.local.ArtistEntity).
              | Expected:
              |""".trimMargin() + _infoArtists + """
              |
              | Found:
              |""".trimMargin() + _existingArtists)
        }
        val _columnsUserArtists: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserArtists.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("spotifyArtistId", TableInfo.Column("spotifyArtistId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("startedAt", TableInfo.Column("startedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("lastCheckedAt", TableInfo.Column("lastCheckedAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("hasNewMusic", TableInfo.Column("hasNewMusic", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("isArchived", TableInfo.Column("isArchived", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("archivedAt", TableInfo.Column("archivedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("notListenedAt", TableInfo.Column("notListenedAt", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("firstExploredAt", TableInfo.Column("firstExploredAt", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserArtists.put("caughtUpAt", TableInfo.Column("caughtUpAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserArtists: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserArtists: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUserArtists.add(TableInfo.Index("index_user_artists_userId_spotifyArtistId", true,
            listOf("userId", "spotifyArtistId"), listOf("ASC", "ASC")))
        _indicesUserArtists.add(TableInfo.Index("index_user_artists_status", false, listOf("status"),
            listOf("ASC")))
        _indicesUserArtists.add(TableInfo.Index("index_user_artists_isArchived", false,
            listOf("isArchived"), listOf("ASC")))
        val _infoUserArtists: TableInfo = TableInfo("user_artists", _columnsUserArtists,
            _foreignKeysUserArtists, _indicesUserArtists)
        val _existingUserArtists: TableInfo = read(connection, "user_artists")
        if (!_infoUserArtists.equals(_existingUserArtists)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_artists(beltenix.wytee.disctrack.data.local.UserArtistEntity).
              | Expected:
              |""".trimMargin() + _infoUserArtists + """
              |
              | Found:
              |""".trimMargin() + _existingUserArtists)
        }
        val _columnsUserTracks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserTracks.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTracks.put("spotifyArtistId", TableInfo.Column("spotifyArtistId", "TEXT", true,
            2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTracks.put("spotifyTrackId", TableInfo.Column("spotifyTrackId", "TEXT", true, 3,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTracks.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTracks.put("albumTitle", TableInfo.Column("albumTitle", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTracks.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTracks.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTracks.put("isrc", TableInfo.Column("isrc", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTracks.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserTracks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserTracks: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUserTracks.add(TableInfo.Index("index_user_tracks_userId_spotifyArtistId", false,
            listOf("userId", "spotifyArtistId"), listOf("ASC", "ASC")))
        val _infoUserTracks: TableInfo = TableInfo("user_tracks", _columnsUserTracks,
            _foreignKeysUserTracks, _indicesUserTracks)
        val _existingUserTracks: TableInfo = read(connection, "user_tracks")
        if (!_infoUserTracks.equals(_existingUserTracks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_tracks(beltenix.wytee.disctrack.data.local.UserTrackEntity).
              | Expected:
              |""".trimMargin() + _infoUserTracks + """
              |
              | Found:
              |""".trimMargin() + _existingUserTracks)
        }
        val _columnsNewReleaseEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNewReleaseEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNewReleaseEvents.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNewReleaseEvents.put("spotifyArtistId", TableInfo.Column("spotifyArtistId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNewReleaseEvents.put("releaseId", TableInfo.Column("releaseId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNewReleaseEvents.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNewReleaseEvents.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNewReleaseEvents.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNewReleaseEvents.put("detectedAt", TableInfo.Column("detectedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNewReleaseEvents.put("caughtUpAt", TableInfo.Column("caughtUpAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNewReleaseEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNewReleaseEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesNewReleaseEvents.add(TableInfo.Index("index_new_release_events_userId_spotifyArtistId_releaseId",
            true, listOf("userId", "spotifyArtistId", "releaseId"), listOf("ASC", "ASC", "ASC")))
        val _infoNewReleaseEvents: TableInfo = TableInfo("new_release_events", _columnsNewReleaseEvents,
            _foreignKeysNewReleaseEvents, _indicesNewReleaseEvents)
        val _existingNewReleaseEvents: TableInfo = read(connection, "new_release_events")
        if (!_infoNewReleaseEvents.equals(_existingNewReleaseEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |new_release_events(beltenix.wytee.disctrack.data.local.NewReleaseEventEntity).
              | Expected:
              |""".trimMargin() + _infoNewReleaseEvents + """
              |
              | Found:
              |""".trimMargin() + _existingNewReleaseEvents)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "artists", "user_artists",
        "user_tracks", "new_release_events")
  }

  public override fun clearAllTables() {
    super.performClear(false, "artists", "user_artists", "user_tracks", "new_release_events")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(UserArtistDao::class, UserArtistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CatalogDao::class, CatalogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TrackDao::class, TrackDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HistoryDao::class, HistoryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun userArtistDao(): UserArtistDao = _userArtistDao.value

  public override fun catalogDao(): CatalogDao = _catalogDao.value

  public override fun trackDao(): TrackDao = _trackDao.value

  public override fun historyDao(): HistoryDao = _historyDao.value
}
