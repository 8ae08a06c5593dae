/*
 * Shows library totals from the view model's stats and a list of completions per month for the
 * chosen period. The totals render only once stats is non-null. The monthly list is recomputed on
 * each composition through DiscTrackRules.completionsPerMonth, from the library's completedAt
 * times, the selected period label and the current clock.
 */
package beltenix.wytee.disctrack.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import kotlin.math.roundToInt
import beltenix.wytee.disctrack.domain.logic.DiscTrackRules
import beltenix.wytee.disctrack.ui.components.ScreenColumn
import beltenix.wytee.disctrack.ui.components.SectionTitle
import beltenix.wytee.disctrack.ui.theme.DiscTokens
import beltenix.wytee.disctrack.viewmodel.LibraryViewModel

/** Library totals and completions per month over Month / Year / All. */
@Composable
fun StatsScreen(vm: LibraryViewModel) {
    val stats by vm.stats.collectAsState()
    val library by vm.library.collectAsState()
    // The period is the chip label itself and is passed unchanged to completionsPerMonth;
    // rememberSaveable keeps it across configuration changes.
    var period by rememberSaveable { mutableStateOf("Month") }
    ScreenColumn {
        stats?.let { s ->
            StatLine("Artists", "${s.total}")
            StatLine("Unlistened", "${s.unlistened}")
            StatLine("Exploring", "${s.exploring}")
            StatLine("Completed", "${s.completed}")
            StatLine("With new releases", "${s.newReleases}")
            // completionPct is scaled to a whole percent; for example, 0.375 becomes 37.5 and
            // rounds to 38%.
            StatLine("Completion", "${(s.completionPct * 100).roundToInt()}%")
            StatLine("Songs added", "${s.mySongs}")
        }
        SectionTitle("Completions per month")
        Row(horizontalArrangement = Arrangement.spacedBy(DiscTokens.RowGap)) {
            listOf("Month", "Year", "All").forEach { p ->
                FilterChip(selected = period == p, onClick = { period = p }, label = { Text(p) })
            }
        }
        // mapNotNull leaves out artists without a completedAt value.
        val months = DiscTrackRules.completionsPerMonth(
            library.mapNotNull { it.user.completedAt }, period, System.currentTimeMillis(),
        )
        if (months.isEmpty()) Text("No completions in this period.")
        months.forEach { (month, n) -> StatLine(month, "$n") }
    }
}

/** A label and its value, read out together. */
@Composable
private fun StatLine(label: String, value: String) {
    // mergeDescendants makes accessibility services read the label and value as one node.
    Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}) {
        Text(label, Modifier.weight(1f))
        Text(value)
    }
}
