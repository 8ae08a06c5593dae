package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.data.local.UserArtistEntity

/**
 * Maps each upstream string to the archived artists it loads, each paired with a catalog name.
 */
public class ArchivedArtistsCollector(
  public val collector: FlowCollector<List<Pair<UserArtistEntity, String>>>,
  public val viewModel: LibraryViewModel,
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    // The upstream value is passed straight to all(), so each emission triggers a fresh query.
    val userArtists: List<UserArtistEntity> = viewModel.discApp.db.userArtistDao().all(value)
    // Archived artists paired with their catalog name, or "" when the catalog has no entry.
    collector.emit(userArtists.filter { it.status == "ARCHIVED" }.map {
        it to viewModel.discApp.db.catalogDao().artist(it.spotifyArtistId)?.name.orEmpty()
      })
  }
}
