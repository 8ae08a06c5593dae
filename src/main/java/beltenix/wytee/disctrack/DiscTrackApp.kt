package beltenix.wytee.disctrack

import android.app.Application
import androidx.room.Room
import androidx.work.Configuration
import beltenix.wytee.disctrack.data.DiscTrackRepository
import beltenix.wytee.disctrack.data.UserPreferences
import beltenix.wytee.disctrack.data.local.DiscTrackDatabase
import beltenix.wytee.disctrack.notifications.DigestWorker
import beltenix.wytee.disctrack.spotify.AppRemoteManager
import beltenix.wytee.disctrack.spotify.AppRemotePlaybackEngine
import beltenix.wytee.disctrack.spotify.HybridSpotifyRepository
import beltenix.wytee.disctrack.spotify.PlaybackEngine
import beltenix.wytee.disctrack.spotify.RealSpotifyRepository
import beltenix.wytee.disctrack.spotify.SecureTokenStore
import beltenix.wytee.disctrack.spotify.SpotifyApi
import beltenix.wytee.disctrack.spotify.SpotifyAuthManager
import beltenix.wytee.disctrack.sync.SyncManager

/**
 * Dependency-injection root (manual DI). Holds the singletons the UI layer consumes and
 * wires the Room DB, Spotify repositories, the App Remote playback engine, sync, notifications and preferences.
 */
class DiscTrackApp : Application(), Configuration.Provider {
    /**
     * These stay uninitialized until onCreate runs. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: DiscTrackDatabase
    lateinit var repo: DiscTrackRepository
    lateinit var prefs: UserPreferences
    lateinit var sync: SyncManager
    lateinit var auth: SpotifyAuthManager
    lateinit var tokens: SecureTokenStore
    lateinit var api: SpotifyApi
    lateinit var real: RealSpotifyRepository
    lateinit var hybrid: HybridSpotifyRepository
    lateinit var appRemoteManager: AppRemoteManager
    lateinit var playbackEngine: PlaybackEngine

    /** WorkManager starts on demand with this, when onCreate first asks for it. */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Migrations 2→3, 3→4 and 4→5 run in order. Any other version gap, including a downgrade,
        // falls back to dropping and recreating all tables, so local data is lost.
        db = Room.databaseBuilder(this, DiscTrackDatabase::class.java, "disctrack.db")
            // NOTE: destructive migration wipes the DB on a schema bump without a matching migration.
            .addMigrations(DiscTrackDatabase.MIGRATION_2_3, DiscTrackDatabase.MIGRATION_3_4, DiscTrackDatabase.MIGRATION_4_5)
            .fallbackToDestructiveMigration()
            .build()
        prefs = UserPreferences(this)
        tokens = SecureTokenStore(this)
        // Construction order follows the constructor arguments: prefs and tokens must exist before
        // auth, and auth before api and both Spotify repositories.
        auth = SpotifyAuthManager(this, prefs, tokens)
        api = SpotifyApi(auth)
        real = RealSpotifyRepository(api, auth)
        hybrid = HybridSpotifyRepository(real, auth)
        appRemoteManager = AppRemoteManager(this)
        playbackEngine = AppRemotePlaybackEngine(appRemoteManager)
        // The repository reads through the hybrid Spotify repository, not the real one directly.
        repo = DiscTrackRepository(db, hybrid)
        sync = SyncManager(this, db, prefs)
        // Periodic sync and the Saturday digest are scheduled on every process start, so both
        // calls must tolerate an existing schedule.
        sync.schedulePeriodic()
        DigestWorker.scheduleSaturday(this)
    }
}
