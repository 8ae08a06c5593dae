/*
 * Joins Spotify lookups with the local Room database to keep a per-user artist library, saved
 * tracks, new-release events and summary stats. Spotify data flows into the shared catalog table
 * through cat, while per-user state goes through ua, tracks and hist, all taken from the one db.
 * Writes that must agree run inside db.withTransaction. In refreshArtist, detectNewReleases must
 * run before the catalog's latest release is overwritten, because it measures newness against the
 * cached latestReleaseId.
 */
package beltenix.wytee.disctrack.data

import androidx.room.withTransaction
import java.util.concurrent.CancellationException
import org.json.JSONException
import beltenix.wytee.disctrack.data.local.ArtistEntity
import beltenix.wytee.disctrack.data.local.DiscTrackDatabase
import beltenix.wytee.disctrack.data.local.NewReleaseEventEntity
import beltenix.wytee.disctrack.data.local.UserArtistEntity
import beltenix.wytee.disctrack.data.local.UserTrackEntity
import beltenix.wytee.disctrack.domain.logic.DiscTrackRules
import beltenix.wytee.disctrack.domain.model.Artist
import beltenix.wytee.disctrack.domain.model.ReleaseSummary
import beltenix.wytee.disctrack.domain.model.SearchedTrack
import beltenix.wytee.disctrack.domain.model.UserArtist
import beltenix.wytee.disctrack.domain.model.UserTrack
import beltenix.wytee.disctrack.spotify.SpotifyRepository

class DiscTrackRepository(
    private val db: DiscTrackDatabase,
    private val spotify: SpotifyRepository,
) {
    /**
     * Every DAO comes from the same db, so its calls inside db.withTransaction below join that
     * transaction.
     */
    internal val ua = db.userArtistDao()
    internal val cat = db.catalogDao()
    private val tracks = db.trackDao()
    internal val hist = db.historyDao()

    // ── Search / import ──
    suspend fun searchArtists(q: String, user: String): List<Pair<Artist, String?>> =
        spotify.searchArtists(q).map { a ->
            val status = try {
                // A failed status lookup yields null for that artist only, so a local read error
                // still returns the search results, shown as not added.
                ua.getOne(user, a.spotifyArtistId)?.status
            } catch (e: Exception) {
                null
            }
            a to status
        }

    @Throws(JSONException::class)
    suspend fun searchTracks(q: String, artistId: String?): List<SearchedTrack> =
        spotify.searchTracks(q, artistId)

    /**
     * Returns null on success or a message string. An archived artist is restored and refreshed
     * instead of being inserted again. Any other existing row gives "Already added".
     */
    suspend fun addArtist(user: String, artist: Artist): String? {
        val existing = ua.getOne(user, artist.spotifyArtistId)
        if (existing != null) {
            return if (existing.status == "ARCHIVED") {
                ua.restore(user, artist.spotifyArtistId)
                // A refresh failure is swallowed, so the restore still counts as success and keeps
                // the old catalog metadata.
                try {
                    refreshArtist(user, artist.spotifyArtistId)
                } catch (e: Exception) {
                }
                null
            } else "Already added"
        }
        // Cancellation is rethrown. Any other failure falls back to the search result, with the id
        // used as the name when the name is blank.
        val details = try {
            spotify.fetchArtistDetails(artist.spotifyArtistId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Artist(
                artist.spotifyArtistId,
                artist.name.ifBlank { artist.spotifyArtistId },
                artist.spotifyUri,
                artist.imageUrl,
            )
        }
        // A failed release fetch becomes an empty list, which leaves every latestRelease field
        // null below.
        val summaries = try {
            spotify.fetchReleaseSummaries(artist.spotifyArtistId)
        } catch (e: Exception) {
            emptyList()
        }
        // The newest release is chosen by epoch, with null read as 0. For example, epochs [null,
        // 500, 300] pick 500. When several tie, the first in the list wins.
        val latest = summaries.maxByOrNull { it.releaseEpochMs ?: 0L }
        // The catalog row, the user link and the check stamp are written together, so a partial
        // add cannot persist.
        db.withTransaction {
            cat.upsertArtist(
                ArtistEntity(
                    spotifyArtistId = details.spotifyArtistId,
                    name = details.name,
                    spotifyUri = details.spotifyUri.ifBlank { artist.spotifyUri },
                    imageUrl = details.imageUrl ?: artist.imageUrl,
                    followers = details.followers,
                    genresCsv = details.genres.joinToString(", "),
                    popularity = details.popularity,
                    latestReleaseId = latest?.spotifyReleaseId,
                    latestReleaseTitle = latest?.title,
                    latestReleaseDate = latest?.releaseDate,
                    latestReleaseImageUrl = latest?.imageUrl,
                    metadataUpdatedAt = System.currentTimeMillis(),
                ),
            )
            // An insert error is ignored, and setChecked still stamps the row afterwards.
            try {
                ua.insert(
                    UserArtistEntity(userId = user, spotifyArtistId = details.spotifyArtistId),
                )
            } catch (e: Exception) {
            }
            // Stamping lastCheckedAt here, together with the cached latestReleaseId above, gives
            // the next detectNewReleases a baseline, so old releases are not reported as new.
            ua.setChecked(user, details.spotifyArtistId, System.currentTimeMillis())
        }
        return null
    }

    // ── Library list ──
    suspend fun library(user: String): List<LibraryArtist> {
        val rows = ua.getLibrary(user)
        // A count failure yields an empty map, so every artist shows songsAdded = 0 rather than
        // the library failing.
        val trackCounts = try {
            tracks.countsForUser(user).associate { it.artistId to it.count }
        } catch (e: Exception) {
            emptyMap()
        }
        return rows.map { row ->
            val a = cat.artist(row.spotifyArtistId)
            // Genres are stored comma-joined and split back here, trimmed and with blanks dropped.
            // For example, "rock, indie," becomes [rock, indie].
            LibraryArtist(
                artist = Artist(
                    spotifyArtistId = row.spotifyArtistId,
                    name = a?.name ?: row.spotifyArtistId,
                    spotifyUri = a?.spotifyUri ?: "",
                    imageUrl = a?.imageUrl,
                    followers = a?.followers ?: 0,
                    genres = a?.genresCsv?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() } ?: emptyList(),
                    popularity = a?.popularity ?: 0,
                    latestReleaseTitle = a?.latestReleaseTitle,
                    latestReleaseDate = a?.latestReleaseDate,
                    latestReleaseImageUrl = a?.latestReleaseImageUrl,
                ),
                user = UserArtist(
                    userId = row.userId,
                    spotifyArtistId = row.spotifyArtistId,
                    status = DiscTrackRules.parseStatus(row.status),
                    addedAt = row.addedAt,
                    startedAt = row.firstExploredAt,
                    completedAt = row.completedAt,
                    hasNewMusic = row.hasNewMusic,
                    isArchived = row.isArchived,
                ),
                songsAdded = trackCounts[row.spotifyArtistId] ?: 0,
            )
        }
    }

    // ── Refresh ──
    suspend fun refreshArtist(user: String, spotifyArtistId: String) {
        // A details failure propagates before anything is written. Only a release-fetch failure is
        // softened into an empty list.
        val details = spotify.fetchArtistDetails(spotifyArtistId)
        val summaries = try {
            spotify.fetchReleaseSummaries(spotifyArtistId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        // The fetched summaries are passed on so that detection does not fetch them a second time.
        detectNewReleases(user, spotifyArtistId, summaries)
        val latest = summaries.maxByOrNull { it.releaseEpochMs ?: 0L }
        // This is read after detection, so it already holds the latest release detection wrote.
        // With empty summaries, the older cached latest fields are kept.
        val existing = cat.artist(spotifyArtistId)
        db.withTransaction {
            // An existing row is copied so its other columns survive. With no row, a new entity is
            // built from details alone.
            cat.upsertArtist(
                existing?.copy(
                    name = details.name,
                    spotifyUri = details.spotifyUri,
                    imageUrl = details.imageUrl ?: existing.imageUrl,
                    followers = details.followers,
                    genresCsv = details.genres.joinToString(", "),
                    popularity = details.popularity,
                    latestReleaseId = latest?.spotifyReleaseId ?: existing.latestReleaseId,
                    latestReleaseTitle = latest?.title ?: existing.latestReleaseTitle,
                    latestReleaseDate = latest?.releaseDate ?: existing.latestReleaseDate,
                    latestReleaseImageUrl = latest?.imageUrl ?: existing.latestReleaseImageUrl,
                    metadataUpdatedAt = System.currentTimeMillis(),
                ) ?: ArtistEntity(
                    spotifyArtistId = details.spotifyArtistId,
                    name = details.name,
                    spotifyUri = details.spotifyUri,
                    imageUrl = details.imageUrl,
                    followers = details.followers,
                    genresCsv = details.genres.joinToString(", "),
                    popularity = details.popularity,
                    latestReleaseId = latest?.spotifyReleaseId,
                    latestReleaseTitle = latest?.title,
                    latestReleaseDate = latest?.releaseDate,
                    latestReleaseImageUrl = latest?.imageUrl,
                    metadataUpdatedAt = System.currentTimeMillis(),
                ),
            )
        }
        // This runs outside the transaction, after detection has already stamped the row once.
        ua.setChecked(user, spotifyArtistId, System.currentTimeMillis())
    }

    // ── My Tracks ──
    suspend fun myTracks(user: String, artistId: String): List<UserTrack> =
        tracks.forArtist(user, artistId).map {
            UserTrack(it.spotifyTrackId, it.title, it.albumTitle, it.imageUrl, it.durationMs, it.addedAt)
        }

    suspend fun addTrack(user: String, artistId: String, track: SearchedTrack): String? {
        val id = tracks.insert(
            UserTrackEntity(
                userId = user,
                spotifyArtistId = artistId,
                spotifyTrackId = track.spotifyTrackId,
                title = track.title,
                albumTitle = track.albumTitle,
                imageUrl = track.imageUrl,
                durationMs = track.durationMs,
                isrc = track.isrc,
            ),
        )
        // A returned row id of -1 is taken to mean the track was already saved for this user.
        return if (id == -1L) "Already added" else null
    }

    suspend fun removeTrack(user: String, artistId: String, trackId: String) {
        tracks.delete(user, artistId, trackId)
    }

    // ── New-release detection (called on refresh) ──
    suspend fun detectNewReleases(
        user: String,
        spotifyArtistId: String,
        summaries: List<ReleaseSummary>? = null,
    ) {
        // A missing or archived user-artist row ends detection with no writes. Null summaries are
        // fetched here, and a fetch failure also ends it quietly.
        val userArtist = ua.getOne(user, spotifyArtistId) ?: return
        if (userArtist.status == "ARCHIVED") return
        val list = summaries ?: try {
            spotify.fetchReleaseSummaries(spotifyArtistId)
        } catch (e: Exception) {
            return
        }
        // An empty list writes nothing, not even the check stamp.
        if (list.isEmpty()) return
        val artist = cat.artist(spotifyArtistId)
        // Example of the baseline: the cached id is absent from the list, lastCheckedAt = 1000,
        // and the releases are at 900 and 1200. The baseline is 1000, so only 1200 can count as
        // new. On a first check the newest epoch is the baseline, so nothing is flagged.
        val knownLatestId = artist?.latestReleaseId
        // Baseline: the cached latest release, else the newest release on a first check, else the last check time
        val knownLatest = list.firstOrNull { it.spotifyReleaseId == knownLatestId }
            ?.releaseEpochMs
            ?: list.maxByOrNull { it.releaseEpochMs ?: 0L }?.releaseEpochMs
                ?.takeIf { userArtist.lastCheckedAt == 0L }
            ?: userArtist.lastCheckedAt.takeIf { it > 0 }

        // The newest release becomes the catalog's latest after the loop, whether or not any new
        // release was found.
        val current = list.maxByOrNull { it.releaseEpochMs ?: 0L }
        var foundNew = false

        db.withTransaction {
            for (r in list) {
                val rd = r.releaseEpochMs ?: 0L
                // A release with a null epoch counts as 0, which never exceeds a baseline of 0 or
                // more, so it is never reported as new.
                if (rd <= (knownLatest ?: 0L) || r.spotifyReleaseId == knownLatestId) continue
                // Only a release with no stored event counts as new, so releases already stored as
                // events do not raise the flag again.
                if (hist.releaseEvent(user, spotifyArtistId, r.spotifyReleaseId) != null) continue
                hist.upsertNewRelease(
                    NewReleaseEventEntity(
                        userId = user,
                        spotifyArtistId = spotifyArtistId,
                        releaseId = r.spotifyReleaseId,
                        title = r.title,
                        releaseDate = r.releaseDate,
                        imageUrl = r.imageUrl,
                        detectedAt = System.currentTimeMillis(),
                    ),
                )
                foundNew = true
            }
            // The flag is only ever raised here. markCaughtUp is what clears it.
            if (foundNew && !userArtist.hasNewMusic) {
                ua.setNewMusic(user, spotifyArtistId, true)
            }
            // A missing catalog row is created with the id as its name before the latest-release
            // fields are set.
            current?.let {
                cat.upsertArtist(
                    (cat.artist(spotifyArtistId) ?: ArtistEntity(spotifyArtistId = spotifyArtistId, name = spotifyArtistId, spotifyUri = ""))
                        .copy(
                            latestReleaseId = it.spotifyReleaseId,
                            latestReleaseTitle = it.title,
                            latestReleaseDate = it.releaseDate,
                            latestReleaseImageUrl = it.imageUrl,
                            metadataUpdatedAt = System.currentTimeMillis(),
                        ),
                )
            }
            ua.setChecked(user, spotifyArtistId, System.currentTimeMillis())
        }
    }

    // ── Status flow ──
    suspend fun startExploring(user: String, artistId: String) {
        // Does nothing without a user-artist row. An existing startedAt is kept, and now is used
        // only the first time.
        val u = ua.getOne(user, artistId) ?: return
        val now = System.currentTimeMillis()
        ua.setExploring(user, artistId, "EXPLORING", u.startedAt ?: now, now)
    }

    suspend fun completeArtist(user: String, artistId: String) {
        ua.setCompleted(user, artistId, System.currentTimeMillis())
    }

    suspend fun undoCompletion(user: String, artistId: String) {
        ua.undoCompletion(user, artistId)
    }

    suspend fun moveToUnlistened(user: String, artistId: String) {
        ua.moveToUnlistened(user, artistId)
    }

    suspend fun markCaughtUp(user: String, artistId: String) {
        // Catching up the history events, clearing the new-music flag and stamping the user-artist
        // row happen together, so the new-music state and the outstanding events cannot disagree.
        db.withTransaction {
            // Each step reads the clock separately, so the two stamps may differ by a few
            // milliseconds.
            hist.catchUpArtist(user, artistId, System.currentTimeMillis())
            ua.setCaughtUp(user, artistId, System.currentTimeMillis())
            ua.setNewMusic(user, artistId, false)
        }
    }

    // Archived artists keep their events, but only the library's artists (status not ARCHIVED)
    // count, so restoring an artist brings its unread releases back.
    suspend fun outstandingNewReleases(user: String): List<NewReleaseEventEntity> {
        // Events are filtered in memory against the set of ids in the user's library.
        val kept = ua.getLibrary(user).map { it.spotifyArtistId }.toSet()
        return hist.outstanding(user).filter { it.spotifyArtistId in kept }
    }

    /**
     * No library filter is applied here, so an archived artist's events are returned as well.
     */
    suspend fun outstandingForArtist(user: String, artistId: String) =
        hist.outstandingForArtist(user, artistId)

    // ── Archive / delete ──
    suspend fun archive(user: String, artistId: String) {
        ua.archive(user, artistId)
    }

    suspend fun restore(user: String, artistId: String) {
        // This is the same restore that addArtist uses when an archived artist is added again.
        ua.restore(user, artistId)
    }

    suspend fun deletePermanent(user: String, artistId: String) {
        // Tracks, release events and the user-artist row are removed in one transaction, so a
        // failure leaves all three in place.
        db.withTransaction {
            tracks.deleteForArtist(user, artistId)
            hist.deleteNewReleaseEvents(user, artistId)
            ua.deletePermanent(user, artistId)
        }
    }

    // ── Stats ──
    suspend fun stats(user: String): LibraryStats {
        val lib = ua.getLibrary(user)
        // Statuses are compared as raw strings, not through DiscTrackRules.parseStatus. The
        // unlistened count accepts three spellings.
        val completed = lib.count { it.status == "COMPLETED" }
        // This counts distinct artists with outstanding events, not events. For example, 3 events
        // across 2 artists gives 2.
        val outstanding = outstandingNewReleases(user).map { it.spotifyArtistId }.toSet().size
        // A count failure reports 0 songs instead of failing the stats.
        val trackCount = try {
            tracks.totalCount(user)
        } catch (e: Exception) {
            0
        }
        // completionPct is a fraction, not a percentage: 3 completed of 12 gives 0.25, and an
        // empty library gives 0.0 instead of dividing by zero.
        return LibraryStats(
            total = lib.size,
            unlistened = lib.count { it.status in setOf("UNLISTENED", "NOT_LISTENED", "NOT_STARTED") },
            exploring = lib.count { it.status == "EXPLORING" },
            completed = completed,
            newReleases = outstanding,
            completionPct = if (lib.isEmpty()) 0.0 else completed.toDouble() / lib.size.toDouble(),
            mySongs = trackCount,
        )
    }
}
