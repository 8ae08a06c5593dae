package beltenix.wytee.disctrack.domain.model

/**
 * One album or single of an artist as Spotify lists it. releaseEpochMs is the release date at its
 * own precision (year, month or day), or null when it cannot be read.
 */
data class ReleaseSummary(
    val spotifyReleaseId: String,
    val title: String,
    val type: String,
    val releaseDate: String? = null,
    val imageUrl: String? = null,
    val releaseEpochMs: Long? = null,
)
