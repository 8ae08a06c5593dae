/*
 * Maps each upstream library list to the entry DiscTrackRules picks as up next, or null, by
 * collecting through UpNextCollector.
 */
package beltenix.wytee.disctrack.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import beltenix.wytee.disctrack.data.LibraryArtist

public class UpNextFlow(
  public val upstream: Flow<List<LibraryArtist>>,
) : Flow<LibraryArtist?> {
  override suspend fun collect(collector: FlowCollector<LibraryArtist?>) {
    upstream.collect(UpNextCollector(collector))
  }
}
