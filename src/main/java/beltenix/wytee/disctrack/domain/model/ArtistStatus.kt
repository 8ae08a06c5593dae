/*
 * Defines three listening states for an artist: unlistened, exploring and completed.
 */
package beltenix.wytee.disctrack.domain.model

enum class ArtistStatus {
    UNLISTENED, EXPLORING, COMPLETED
}
