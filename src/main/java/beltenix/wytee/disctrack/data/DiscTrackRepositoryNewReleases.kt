package beltenix.wytee.disctrack.data

import kotlin.jvm.internal.Ref
import beltenix.wytee.disctrack.data.local.NewReleaseEventEntity
import beltenix.wytee.disctrack.data.local.UserArtistEntity
import beltenix.wytee.disctrack.domain.logic.DiscTrackRules
import beltenix.wytee.disctrack.domain.model.ReleaseSummary

// Records release events for releases newer than the baseline, remembers the newest
// release on the artist row and flags the artist as having new music.
internal suspend fun DiscTrackRepository.detectNewReleasesFor(
    releases: List<ReleaseSummary>,
    baselineId: String?,
    userId: String,
    artistId: String,
    entity: UserArtistEntity,
    baselineDateSec: Long?,
    foundNew: Ref.BooleanRef,
    newestSummary: ReleaseSummary?,
) {
    for (r in releases) {
        // The baseline release itself is never an event.
        if (baselineId != null && r.spotifyReleaseId == baselineId) continue
        val already = hist.releaseEvent(userId, artistId, r.spotifyReleaseId)
        // Releases the user has caught up on are never re-flagged, even if they are newer than the
        // baseline.
        if (already?.caughtUpAt != null) continue
        val isNew = if (baselineId != null) {
            DiscTrackRules.isNewRelease(r.releaseEpochMs, baselineDateSec)
        } else {
            // No baseline: only releases dated after the artist was added are "new".
            (r.releaseEpochMs ?: 0L) > entity.addedAt
        }
        // An already-recorded new release still counts toward the new-music flag but is not
        // upserted again; a non-new one is skipped.
        if (!isNew || already != null) {
            if (isNew) foundNew.element = true
            continue
        }
        hist.upsertNewRelease(
            NewReleaseEventEntity(
                userId = userId, spotifyArtistId = artistId,
                releaseId = r.spotifyReleaseId, title = r.title,
                releaseDate = r.releaseDate, imageUrl = r.imageUrl,
            ),
        )
        foundNew.element = true
    }
    newestSummary?.let {
        // Only rewrites the artist row when the newest release differs from the baseline, so an
        // unchanged check leaves metadataUpdatedAt as it was.
        if (it.spotifyReleaseId != baselineId) {
            cat.artist(artistId)?.let { a ->
                cat.upsertArtist(a.copy(
                    latestReleaseId = it.spotifyReleaseId, latestReleaseTitle = it.title,
                    latestReleaseDate = it.releaseDate, latestReleaseImageUrl = it.imageUrl,
                    metadataUpdatedAt = System.currentTimeMillis(),
                ))
            }
        }
    }
    // The flag is only ever set here, never cleared; foundNew may already be true from the caller.
    if (foundNew.element) ua.setNewMusic(userId, artistId, true)
}
