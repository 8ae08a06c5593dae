package beltenix.wytee.disctrack.data

import beltenix.wytee.disctrack.domain.model.Artist
import beltenix.wytee.disctrack.domain.model.UserArtist

/** A followed artist joined with the current user's state for it and their songs-added count. */
data class LibraryArtist(
    val artist: Artist,
    val user: UserArtist,
    val songsAdded: Int = 0
)
