/*
 * Defines the navigation route strings; ARTIST and ADD_SONGS are placeholder patterns, and the two
 * helpers build concrete paths that match them.
 */
package beltenix.wytee.disctrack.ui.nav

object Routes {
    const val ONBOARDING = "onboarding"
    const val HOME = "home"
    const val ARTISTS = "artists"
    const val ARTIST = "artist/{id}"
    const val PLAYER = "player"
    const val SETTINGS = "settings"
    const val STATS = "stats"
    const val SEARCH = "search"
    const val NEW_RELEASES = "newreleases"
    const val ADD_SONGS = "add-songs/{artistId}"

    /**
     * For example, artist("42") gives "artist/42".
     */
    fun artist(id: String) = "artist/$id"
    fun addSongs(artistId: String) = "add-songs/$artistId"
}
