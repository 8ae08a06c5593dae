package beltenix.wytee.disctrack.data

/** Library stats. */
data class LibraryStats(
    val total: Int,
    val unlistened: Int,
    val exploring: Int,
    val completed: Int,
    val newReleases: Int,
    val completionPct: Double,
    val mySongs: Int
)
