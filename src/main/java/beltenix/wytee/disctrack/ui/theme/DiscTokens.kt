package beltenix.wytee.disctrack.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Design tokens used alongside the Material 3 scheme: spacing, control sizes,
 * art sizes, type sizes and accent colour families.
 */
object DiscTokens {
    // Spacing (4px grid)
    val MicroGap = 4.dp
    val RowGap = 8.dp
    val CompactGap = 12.dp
    val SectionGap = 20.dp
    val ScreenPad = 16.dp
    val LooseGap = 24.dp

    // Touch targets / shape
    val ControlHeight = 48.dp
    val ControlRadius = 10.dp

    // Art sizes
    val RowArt = 56.dp      // list rows
    val HeroArt = 176.dp    // header heroes
    val CardArt = 96.dp     // cards

    // Type scale (sp)
    val DisplaySize = 28.sp
    val TitleSize = 17.sp
    val BodySize = 15.sp
    val CaptionSize = 13.sp
    val EyebrowSize = 12.sp

    // Accent families: light/dark primary pairs.
    enum class Accent(val light: Long, val dark: Long, val label: String) {
        FOREST(0xFF14663A, 0xFF4ADE80, "Forest"),    // default (DiscGreen family)
        EMBER(0xFF9A3B1B, 0xFFF0883E, "Ember"),
        HARBOR(0xFF155E6B, 0xFF5BC8D8, "Harbor");

        companion object {
            /**
             * Matches the enum constant name exactly, so "Ember" falls back to FOREST; only
             * "EMBER" selects it.
             */
            fun of(name: String): Accent = entries.firstOrNull { it.name == name } ?: FOREST
        }
    }
}
