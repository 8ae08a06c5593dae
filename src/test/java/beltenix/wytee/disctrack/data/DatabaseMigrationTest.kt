/*
 * Builds a version-2 database by hand with raw SQL, then opens it through Room with the 2→3, 3→4
 * and 4→5 migrations and checks that its rows come through with the fields later versions read.
 * The hand-made file must be written, stamped with version 2 and closed before Room opens it,
 * because Room reads that stored version to choose which migrations to run. Every check reads
 * through the app's own DAOs, so they test the migrated schema as those queries see it. A final
 * archive write shows the version-5 columns accept new values.
 */
package beltenix.wytee.disctrack.data

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.data.local.DiscTrackDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J16: a version-2 database on the device, opened by Room as DiscTrackApp builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DatabaseMigrationTest {
    /**
     * The Robolectric application, typed as the app class so its database and DAOs are reachable.
     */
    private val app = ApplicationProvider.getApplicationContext<DiscTrackApp>()

    @Test
    fun version2Database_migratesTo5_keepingItsRows() = runBlocking {
        // The app's own database is closed first; every check below goes through the Room instance
        // built further down on a separate file.
        app.db.close()
        // The databases directory may not exist yet in a fresh sandbox, so it is created; the file
        // name must match the one passed to Room.databaseBuilder.
        val file = app.getDatabasePath("disctrack-v2.db").apply { parentFile!!.mkdirs() }
        // use closes the handle once the statements have run, so Room gets the file with nothing
        // else holding it open.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v2 ->
            listOf(
                "CREATE TABLE artists (id INTEGER PRIMARY KEY AUTOINCREMENT, spotifyArtistId TEXT NOT NULL, " +
                    "name TEXT NOT NULL, spotifyUri TEXT NOT NULL, imageUrl TEXT, metadataUpdatedAt INTEGER NOT NULL)",
                "CREATE TABLE user_artists (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT NOT NULL, " +
                    "spotifyArtistId TEXT NOT NULL, status TEXT NOT NULL, addedAt INTEGER NOT NULL, startedAt INTEGER, " +
                    "completedAt INTEGER, hasNewMusic INTEGER NOT NULL, isArchived INTEGER NOT NULL, updatedAt INTEGER NOT NULL)",
                "CREATE TABLE new_release_events (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT NOT NULL, " +
                    "spotifyArtistId TEXT NOT NULL, releaseId TEXT NOT NULL, detectedAt INTEGER NOT NULL, caughtUpAt INTEGER)",
                "CREATE TABLE tracks (id TEXT PRIMARY KEY)",
                "INSERT INTO artists VALUES (7, 'cinderfield', 'Cinderfield', 'spotify:artist:cinderfield', NULL, 5)",
                "INSERT INTO user_artists VALUES (3, 'u', 'cinderfield', 'EXPLORING', 100, 200, NULL, 1, 0, 300)",
                "INSERT INTO user_artists VALUES (4, 'u', 'brassharbor', 'COMPLETED', 110, 210, 410, 0, 0, 310)",
                "INSERT INTO user_artists VALUES (5, 'u', 'auroralane', 'UNLISTENED', 120, NULL, NULL, 0, 1, 320)",
                "INSERT INTO new_release_events VALUES (9, 'u', 'cinderfield', 'rel-ash-meridian', 500, NULL)",
                "INSERT INTO tracks VALUES ('trk-ash-meridian')",
            ).forEach(v2::execSQL)
            // Sets SQLite's user_version, which Room reads as the schema version to migrate from.
            v2.version = 2
        }

        // Chains the three migrations from 2 to 5. With destructive fallback, a gap in the chain
        // would drop the tables rather than fail, so the surviving rows checked below show the
        // chain ran.
        val db = Room.databaseBuilder(app, DiscTrackDatabase::class.java, "disctrack-v2.db")
            .addMigrations(DiscTrackDatabase.MIGRATION_2_3, DiscTrackDatabase.MIGRATION_3_4, DiscTrackDatabase.MIGRATION_4_5)
            .fallbackToDestructiveMigration()
            .build()
        try {
            val ua = db.userArtistDao()
            // auroralane was flagged isArchived = 1 in version 2 and is missing from the library,
            // while the other two rows are returned; sorting removes any dependence on row order.
            assertEquals(listOf("brassharbor", "cinderfield"), ua.getLibrary("u").map { it.spotifyArtistId }.sorted())
            val c = ua.getOne("u", "cinderfield")!!
            // The migration copies startedAt 200 into the new firstExploredAt, and the stored
            // integer 1 for hasNewMusic reads back as true.
            assertEquals(listOf("EXPLORING", 200L, 200L, true), listOf(c.status, c.startedAt, c.firstExploredAt, c.hasNewMusic))
            // The archive flag becomes the status, stamped with the row's last update.
            val a = ua.getOne("u", "auroralane")!!
            // The archived row takes archivedAt from its updatedAt of 320, and isArchived reads
            // false once the flag has become the ARCHIVED status.
            assertEquals(listOf("ARCHIVED", 320L, false), listOf(a.status, a.archivedAt, a.isArchived))
            // A completed row keeps its completedAt of 410 unchanged.
            assertEquals(410L, ua.getOne("u", "brassharbor")!!.completedAt)
            assertEquals("Cinderfield", db.catalogDao().artist("cinderfield")!!.name)
            // Release events survive with their detectedAt of 500.
            assertEquals(500L, db.historyDao().releaseEvent("u", "cinderfield", "rel-ash-meridian")!!.detectedAt)
            // The version-2 tracks row holds only an id and no user, and the count for "u" is 0.
            assertEquals(0, db.trackDao().totalCount("u"))
            // The columns version 5 writes are there.
            ua.archive("u", "cinderfield", 600L)
            // archive(…, 600) writes archivedAt, so a fresh read returns 600 for the row that was
            // still exploring.
            assertEquals(600L, ua.getOne("u", "cinderfield")!!.archivedAt)
        } finally {
            // Closed in finally, so a failed assertion still releases the file.
            db.close()
        }
    }
}
