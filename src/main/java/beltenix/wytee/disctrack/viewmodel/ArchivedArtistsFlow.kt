/*
 * Maps each upstream string to archived user artists paired with catalog names, by collecting
 * upstream through ArchivedArtistsCollector.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.data.local.UserArtistEntity

public class ArchivedArtistsFlow(
  public val upstream: Flow<String>,
  public val viewModel: LibraryViewModel,
) : Flow<List<Pair<UserArtistEntity, String>>> {
  override suspend fun collect(collector: FlowCollector<List<Pair<UserArtistEntity, String>>>) {
    // The database queries run only while this collect is active, once for each upstream value.
    upstream.collect(ArchivedArtistsCollector(collector, viewModel))
  }
}
