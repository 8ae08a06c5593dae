package beltenix.wytee.disctrack.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The one settings store of the app, the file "disctrack_prefs". */
private val Context.dataStore by preferencesDataStore(name = "disctrack_prefs")

/** Thin wrapper over DataStore for the user's settings. */
class UserPreferences(private val context: Context) {

    val digestEnabled: Flow<Boolean> = get(DIGEST_ENABLED, false)
    val digestTime: Flow<String> = get(DIGEST_TIME, "09:00")
    val onboarded: Flow<Boolean> = get(ONBOARDED, false)
    /**
     * Returned until a real id is stored, so callers cannot tell an unset id from this value.
     */
    val userId: Flow<String> = get(USER_ID, "local-spotify-user")

    /** Theme mode, SYSTEM when unset. */
    val theme: Flow<String> = get(THEME, "SYSTEM")

    /** Accent palette, FOREST when unset. */
    val accent: Flow<String> = get(ACCENT, "FOREST")

    /**
     * Unlike the other switches, a per-notification flag counts as on until the user turns it off.
     */
    fun notificationEnabled(key: Preferences.Key<Boolean>): Flow<Boolean> = get(key, true)

    /** Reads a long once; falls back to [default] if it is unset or the read fails. */
    suspend fun longValue(key: Preferences.Key<Long>, default: Long = 0L): Long =
        try {
            get(key, default).first()
        } catch (e: Exception) {
            // Any exception from the read, not just a missing key, yields default, so a failed
            // read is indistinguishable from an unset value.
            default
        }

    val lastReleaseCheck: Flow<Long> = get(LAST_RELEASE_CHECK, 0L)

    /** Whether Spotify is connected. */
    val spotifyConnected: Flow<Boolean> = get(SPOTIFY_CONNECTED, false)

    suspend fun set(key: Preferences.Key<Boolean>, v: Boolean) {
        // updateData runs the transform atomically, so concurrent set calls on different keys do
        // not overwrite each other's writes.
        context.dataStore.updateData { prefs -> prefs.toMutablePreferences().also { it[key] = v }.toPreferences() }
    }

    suspend fun set(key: Preferences.Key<String>, v: String) {
        context.dataStore.updateData { prefs -> prefs.toMutablePreferences().also { it[key] = v }.toPreferences() }
    }

    suspend fun set(key: Preferences.Key<Long>, v: Long) {
        context.dataStore.updateData { prefs -> prefs.toMutablePreferences().also { it[key] = v }.toPreferences() }
    }

    /**
     * Each flow re-emits on every write to the store, including writes to unrelated keys.
     */
    private fun <T> get(key: Preferences.Key<T>, default: T): Flow<T> =
        context.dataStore.data.map { it[key] ?: default }

    companion object {
        val DIGEST_ENABLED = booleanPreferencesKey("digest_enabled")
        val ONBOARDED = booleanPreferencesKey("onboarded")
        val USER_ID = stringPreferencesKey("user_id")
        /** Theme mode: SYSTEM, LIGHT or DARK. Persisted data depends on the stored key "theme". */
        val THEME = stringPreferencesKey("theme")
        val ACCENT = stringPreferencesKey("accent")
        val DIGEST_TIME = stringPreferencesKey("digest_time")
        val NOTIF_NEW = booleanPreferencesKey("notif_new")
        val NOTIF_CONTINUE = booleanPreferencesKey("notif_continue")
        val LAST_RELEASE_CHECK = longPreferencesKey("last_release_check")
        val SPOTIFY_CONNECTED = booleanPreferencesKey("spotify_connected")
    }
}
