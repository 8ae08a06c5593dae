/*
 * Holds an artist id with an integer count as an immutable value.
 */
package beltenix.wytee.disctrack.data.local

public data class MyTrackCount(
  public val artistId: String,
  public val count: Int,
)
