package beltenix.wytee.disctrack.notifications

/** The wording of the weekly digest's lines. */
object DigestLines {
    /** e.g. "5 new releases from 3 artists"; the singular for a count of 1. */
    fun newReleasesSummary(releases: Int, artists: Int): String =
        "$releases new " + (if (releases == 1) "release" else "releases") +
            " from $artists " + (if (artists == 1) "artist" else "artists")
}
