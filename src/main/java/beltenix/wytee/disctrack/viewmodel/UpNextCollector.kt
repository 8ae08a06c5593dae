package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.data.LibraryArtist
import beltenix.wytee.disctrack.domain.logic.DiscTrackRules
import beltenix.wytee.disctrack.domain.model.ArtistStatus
import beltenix.wytee.disctrack.domain.model.UserArtist

/**
 * Emits once per upstream list, so an empty list yields null.
 */
public class UpNextCollector(
  public val collector: FlowCollector<LibraryArtist?>,
) : FlowCollector<List<LibraryArtist>> {
  /**
   * An empty list leaves both filtered lists empty, so null is emitted. Filtering keeps the list's
   * order for selectUpNext.
   */
  override suspend fun emit(value: List<LibraryArtist>) {
    val exploring: List<UserArtist> = value.filter { it.user.status == ArtistStatus.EXPLORING }
      .map(LibraryArtist::user)
    val unlistened: List<UserArtist> = value.filter { it.user.status == ArtistStatus.UNLISTENED }
      .map(LibraryArtist::user)
    // Only exploring and unlistened artists are offered to selectUpNext; other statuses never
    // become up next.
    val next: String? = DiscTrackRules.selectUpNext(exploring, unlistened)?.spotifyArtistId
    // Emits the library entry chosen as up next, or null when none matches.
    // Matching by id means a null selection matches no entry, so null is emitted.
    collector.emit(value.firstOrNull { next == it.user.spotifyArtistId })
  }
}
