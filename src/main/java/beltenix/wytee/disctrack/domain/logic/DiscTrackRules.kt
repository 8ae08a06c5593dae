/*
 * Stateless rules for an artist-listening tracker: gating and parsing artist status, spotting new
 * releases against a baseline time, picking the next artist, counting completions per month, and
 * formatting durations. Each method stands alone and no state is shared between calls.
 */
package beltenix.wytee.disctrack.domain.logic

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import beltenix.wytee.disctrack.domain.model.ArtistStatus
import beltenix.wytee.disctrack.domain.model.UserArtist

object DiscTrackRules {

    fun canStartExploring(status: ArtistStatus): Boolean =
        status == ArtistStatus.UNLISTENED

    fun isNewRelease(releaseEpochMs: Long?, baselineEpochMs: Long?): Boolean {
        if (releaseEpochMs == null) return false
        // A null or zero baseline means nothing counts as new, and a release exactly at the
        // baseline is not new.
        return baselineEpochMs != null && baselineEpochMs != 0L && releaseEpochMs > baselineEpochMs
    }

    // priority-ordered cross-artist selection: earliest-started EXPLORING artist first,
    // otherwise the earliest-added UNLISTENED one.
    fun selectUpNext(exploring: List<UserArtist>, unlistened: List<UserArtist>): UserArtist? =
        when {
            // Exploring artists with no startedAt sort last via Long.MAX_VALUE, and ties fall back
            // to the earlier addedAt.
            exploring.isNotEmpty() ->
                exploring.sortedWith(compareBy({ it.startedAt ?: Long.MAX_VALUE }, { it.addedAt })).first()
            unlistened.isNotEmpty() ->
                unlistened.sortedBy { it.addedAt }.first()
            else -> null
        }

    /**
     * Null or unrecognised names fall back to UNLISTENED instead of throwing.
     */
    fun parseStatus(s: String?): ArtistStatus =
        s?.let { try { ArtistStatus.valueOf(it) } catch (e: Exception) { null } } ?: ArtistStatus.UNLISTENED

    // local completion counts per month (bucketed by completed_at) for a window.
    fun completionsPerMonth(
        completedAt: List<Long>,
        period: String,
        now: Long,
        take: Int = 6,
    ): List<Pair<String, Int>> {
        // Windows are in milliseconds, e.g. Month is 2,678,400,000; any other period keeps every
        // timestamp.
        val window = when (period) {
            "Month" -> 31 * 24 * 3_600_000L
            "Year" -> 365 * 24 * 3_600_000L
            else -> Long.MAX_VALUE
        }
        val fmt = SimpleDateFormat("MMM yyyy", Locale.US)
        // Months are labelled in the default time zone and ordered newest first by their latest
        // timestamp, then cut to take entries.
        return completedAt
            .filter { now - it < window }
            .groupBy { fmt.format(Date(it)) }
            .map { (month, ts) -> Triple(month, ts.size, ts.max()) }
            .sortedByDescending { it.third }
            .take(take)
            .map { it.first to it.second }
    }

    fun formatDuration(ms: Long): String {
        // Zero or negative gives "0:00"; 3,725,000 ms gives "1:02:05", and 65,000 ms gives "1:05".
        if (ms <= 0) return "0:00"
        val totalSec = ms / 1_000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return if (h > 0) "$h:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
        else "$m:${s.toString().padStart(2, '0')}"
    }
}
