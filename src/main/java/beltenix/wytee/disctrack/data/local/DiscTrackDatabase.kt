/*
 * Declares the Room database over four entity tables with four DAO accessors, and holds the
 * hand-written steps that bring an on-disk schema from version 2 up to version 5. Room applies
 * migrations in version order, so a version 2 file runs MIGRATION_2_3, then MIGRATION_3_4, then
 * MIGRATION_4_5, and each step assumes the schema the previous one left. Most steps rebuild a
 * table the same way: create a *_new table, copy the surviving columns, drop the old table, rename
 * the new one and recreate its indexes. Columns that are not copied start from their SQL DEFAULT
 * or NULL.
 */
package beltenix.wytee.disctrack.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising version past 5 needs a Migration that starts at 5, since the chain here ends there.
 */
@Database(
    entities = [ArtistEntity::class, UserArtistEntity::class, NewReleaseEventEntity::class,
        UserTrackEntity::class],
    version = 5,
    exportSchema = false
)
/**
 * Room generates the concrete subclass and the DAO implementations behind the abstract accessors.
 */
abstract class DiscTrackDatabase : RoomDatabase() {
    abstract fun userArtistDao(): UserArtistDao
    abstract fun trackDao(): TrackDao
    abstract fun historyDao(): HistoryDao
    abstract fun catalogDao(): CatalogDao

    /**
     * The migrations are public vals so the code that builds the database can pass them to Room.
     */
    companion object {
        // v2 → v3: rebuilds the three artist tables with their new columns and drops every
        // other table.
        val MIGRATION_2_3 = object : Migration(2, 3) {
            // SQLite cannot change an existing column list in place, so each of the three tables
            // is rebuilt instead of altered.
            override fun migrate(db: SupportSQLiteDatabase) {
                // --- artists: new columns included up front ---
                db.execSQL("CREATE TABLE IF NOT EXISTS artists_new (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "spotifyArtistId TEXT NOT NULL, name TEXT NOT NULL, spotifyUri TEXT NOT NULL, " +
                    "imageUrl TEXT, " +
                    "followers INTEGER NOT NULL DEFAULT 0, genresCsv TEXT NOT NULL DEFAULT '', " +
                    "popularity INTEGER NOT NULL DEFAULT 0, " +
                    "totalTracks INTEGER NOT NULL DEFAULT 0, totalReleases INTEGER NOT NULL DEFAULT 0, " +
                    "latestReleaseId TEXT, latestReleaseTitle TEXT, latestReleaseDate TEXT, " +
                    "latestReleaseImageUrl TEXT, " +
                    "metadataUpdatedAt INTEGER NOT NULL DEFAULT 0)")
                // Only five old columns are copied, so a migrated artist gets followers 0,
                // genresCsv '', popularity 0, both totals 0 and null latest-release fields until
                // its metadata is fetched again. id is not listed, so rows receive fresh
                // AUTOINCREMENT ids.
                db.execSQL("INSERT OR IGNORE INTO artists_new " +
                    "(spotifyArtistId, name, spotifyUri, imageUrl, metadataUpdatedAt) " +
                    "SELECT spotifyArtistId, name, spotifyUri, imageUrl, metadataUpdatedAt FROM artists")
                // The old table must be dropped before the rename, because the name artists is
                // still taken until then.
                db.execSQL("DROP TABLE IF EXISTS artists")
                db.execSQL("ALTER TABLE artists_new RENAME TO artists")
                // Indexes go away with the dropped table, so they are recreated on the renamed
                // table under Room's index_<table>_<columns> naming.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_artists_spotifyArtistId " +
                    "ON artists(spotifyArtistId)")

                // --- user_artists: lifecycle columns included up front ---
                db.execSQL("CREATE TABLE IF NOT EXISTS user_artists_new (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "userId TEXT NOT NULL, spotifyArtistId TEXT NOT NULL, " +
                    "status TEXT NOT NULL DEFAULT 'UNLISTENED', addedAt INTEGER NOT NULL DEFAULT 0, " +
                    "startedAt INTEGER, completedAt INTEGER, lastCheckedAt INTEGER NOT NULL DEFAULT 0, " +
                    "hasNewMusic INTEGER NOT NULL DEFAULT 0, " +
                    "isArchived INTEGER NOT NULL DEFAULT 0, updatedAt INTEGER NOT NULL DEFAULT 0)")
                // lastCheckedAt is not copied and becomes 0 for every migrated row. The status
                // DEFAULT applies only to inserts that omit the column, so copied rows keep their
                // old status.
                db.execSQL("INSERT OR IGNORE INTO user_artists_new " +
                    "(userId, spotifyArtistId, status, addedAt, startedAt, completedAt, hasNewMusic, isArchived, updatedAt) " +
                    "SELECT userId, spotifyArtistId, status, addedAt, startedAt, completedAt, hasNewMusic, isArchived, updatedAt FROM user_artists")
                db.execSQL("DROP TABLE IF EXISTS user_artists")
                db.execSQL("ALTER TABLE user_artists_new RENAME TO user_artists")
                // The composite unique index allows one row per user and artist pair.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_user_artists_userId_spotifyArtistId " +
                    "ON user_artists(userId,spotifyArtistId)")
                // status and isArchived get plain indexes, which permit duplicate values.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_user_artists_status ON user_artists(status)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_user_artists_isArchived ON user_artists(isArchived)")

                // --- new_release_events: display columns included up front ---
                db.execSQL("CREATE TABLE IF NOT EXISTS new_release_events_new (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, userId TEXT NOT NULL, " +
                    "spotifyArtistId TEXT NOT NULL, releaseId TEXT NOT NULL, " +
                    "title TEXT NOT NULL DEFAULT 'A new release', releaseDate TEXT, imageUrl TEXT, " +
                    "detectedAt INTEGER NOT NULL DEFAULT 0, caughtUpAt INTEGER)")
                // Migrated events get the title 'A new release' from the column default, with null
                // releaseDate and imageUrl.
                db.execSQL("INSERT OR IGNORE INTO new_release_events_new " +
                    "(userId, spotifyArtistId, releaseId, detectedAt, caughtUpAt) " +
                    "SELECT userId, spotifyArtistId, releaseId, detectedAt, caughtUpAt FROM new_release_events")
                db.execSQL("DROP TABLE IF EXISTS new_release_events")
                db.execSQL("ALTER TABLE new_release_events_new RENAME TO new_release_events")
                // The unique index means a given release is recorded at most once per user and
                // artist.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
                    "index_new_release_events_userId_spotifyArtistId_releaseId " +
                    "ON new_release_events(userId,spotifyArtistId,releaseId)")

                // --- drop everything else ---
                db.execSQL("DROP TABLE IF EXISTS releases")
                // IF EXISTS lets these drops succeed whether or not a table is present, and any
                // rows in these tables are deleted.
                db.execSQL("DROP TABLE IF EXISTS artist_releases")
                db.execSQL("DROP TABLE IF EXISTS tracks")
                db.execSQL("DROP TABLE IF EXISTS track_states")
                db.execSQL("DROP TABLE IF EXISTS completion_snapshots")
                db.execSQL("DROP TABLE IF EXISTS completion_milestones")
                db.execSQL("DROP TABLE IF EXISTS discovery_candidates")
                db.execSQL("DROP TABLE IF EXISTS suppressed_artists")
                db.execSQL("DROP TABLE IF EXISTS artist_relationships")
                db.execSQL("DROP TABLE IF EXISTS bangers")
                db.execSQL("DROP TABLE IF EXISTS notification_prefs")
            }
        }

        // v3 → v4: replaces the artist totalTracks/totalReleases columns with catalog baseline
        // columns and adds the per-user track list.
        val MIGRATION_3_4 = object : Migration(3, 4) {
            // The artists table is rebuilt again because totalTracks and totalReleases are
            // removed.
            override fun migrate(db: SupportSQLiteDatabase) {
                // catalogTotal and remainingCount are nullable with no default, so migrated
                // artists start with them NULL and catalogCheckedAt at 0.
                db.execSQL("CREATE TABLE IF NOT EXISTS artists_new (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "spotifyArtistId TEXT NOT NULL, name TEXT NOT NULL, spotifyUri TEXT NOT NULL, " +
                    "imageUrl TEXT, followers INTEGER NOT NULL DEFAULT 0, " +
                    "genresCsv TEXT NOT NULL DEFAULT '', popularity INTEGER NOT NULL DEFAULT 0, " +
                    "latestReleaseId TEXT, latestReleaseTitle TEXT, latestReleaseDate TEXT, " +
                    "latestReleaseImageUrl TEXT, " +
                    "catalogTotal INTEGER, remainingCount INTEGER, " +
                    "catalogCheckedAt INTEGER NOT NULL DEFAULT 0, " +
                    "metadataUpdatedAt INTEGER NOT NULL DEFAULT 0)")
                // totalTracks and totalReleases are left out of this copy, so their values are
                // discarded.
                db.execSQL("INSERT OR IGNORE INTO artists_new " +
                    "(spotifyArtistId, name, spotifyUri, imageUrl, followers, genresCsv, popularity, " +
                    "latestReleaseId, latestReleaseTitle, latestReleaseDate, latestReleaseImageUrl, " +
                    "metadataUpdatedAt) " +
                    "SELECT spotifyArtistId, name, spotifyUri, imageUrl, followers, genresCsv, " +
                    "popularity, latestReleaseId, latestReleaseTitle, latestReleaseDate, " +
                    "latestReleaseImageUrl, metadataUpdatedAt FROM artists")
                db.execSQL("DROP TABLE IF EXISTS artists")
                db.execSQL("ALTER TABLE artists_new RENAME TO artists")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_artists_spotifyArtistId " +
                    "ON artists(spotifyArtistId)")
                // There is no id column; the three-column primary key allows at most one row per
                // user, artist and track.
                db.execSQL("CREATE TABLE IF NOT EXISTS user_tracks (" +
                    "userId TEXT NOT NULL, spotifyArtistId TEXT NOT NULL, " +
                    "spotifyTrackId TEXT NOT NULL, title TEXT NOT NULL DEFAULT '', " +
                    "albumTitle TEXT, imageUrl TEXT, durationMs INTEGER NOT NULL DEFAULT 0, " +
                    "isrc TEXT, addedAt INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(userId, spotifyArtistId, spotifyTrackId))")
                // This index covers the first two primary key columns, which serve lookups of one
                // user's tracks for one artist.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_user_tracks_userId_spotifyArtistId " +
                    "ON user_tracks(userId,spotifyArtistId)")
            }
        }

        // v4 → v5: rebuilds artists without the catalog baseline columns and adds the
        // user_artists lifecycle stamps, filled from the old archive flag and start time.
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The rebuild removes catalogTotal, remainingCount and catalogCheckedAt, and their
                // stored values are lost.
                db.execSQL("CREATE TABLE IF NOT EXISTS artists_new (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "spotifyArtistId TEXT NOT NULL, name TEXT NOT NULL, spotifyUri TEXT NOT NULL, " +
                    "imageUrl TEXT, followers INTEGER NOT NULL DEFAULT 0, " +
                    "genresCsv TEXT NOT NULL DEFAULT '', popularity INTEGER NOT NULL DEFAULT 0, " +
                    "latestReleaseId TEXT, latestReleaseTitle TEXT, latestReleaseDate TEXT, " +
                    "latestReleaseImageUrl TEXT, " +
                    "metadataUpdatedAt INTEGER NOT NULL DEFAULT 0)")
                // The copy lists every column the new table keeps, so only the dropped catalog
                // columns are lost.
                db.execSQL("INSERT OR IGNORE INTO artists_new " +
                    "(spotifyArtistId, name, spotifyUri, imageUrl, followers, genresCsv, popularity, " +
                    "latestReleaseId, latestReleaseTitle, latestReleaseDate, latestReleaseImageUrl, " +
                    "metadataUpdatedAt) " +
                    "SELECT spotifyArtistId, name, spotifyUri, imageUrl, followers, genresCsv, " +
                    "popularity, latestReleaseId, latestReleaseTitle, latestReleaseDate, " +
                    "latestReleaseImageUrl, metadataUpdatedAt FROM artists")
                db.execSQL("DROP TABLE IF EXISTS artists")
                db.execSQL("ALTER TABLE artists_new RENAME TO artists")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_artists_spotifyArtistId " +
                    "ON artists(spotifyArtistId)")
                // These columns are nullable and added in place, so every existing row gets NULL
                // in them.
                db.execSQL("ALTER TABLE user_artists ADD COLUMN archivedAt INTEGER")
                db.execSQL("ALTER TABLE user_artists ADD COLUMN notListenedAt INTEGER")
                db.execSQL("ALTER TABLE user_artists ADD COLUMN firstExploredAt INTEGER")
                // caughtUpAt is added as a fourth lifecycle stamp and receives no backfill here.
                db.execSQL("ALTER TABLE user_artists ADD COLUMN caughtUpAt INTEGER")
                // Version 5 reads archiving from the status alone and the exploring start from
                // firstExploredAt, so the old values move there; updatedAt stands in for the
                // archive time.
                db.execSQL("UPDATE user_artists SET status='ARCHIVED', archivedAt=updatedAt, isArchived=0 WHERE isArchived=1")
                // This runs for every row, so rows with a NULL startedAt keep a NULL
                // firstExploredAt. startedAt itself is left in place.
                db.execSQL("UPDATE user_artists SET firstExploredAt=startedAt")
            }
        }
    }
}
