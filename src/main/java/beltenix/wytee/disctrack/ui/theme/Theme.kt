/*
 * Builds the app's Material 3 theme from a dark-mode flag and an accent name. DiscTrackTheme turns
 * the name into an accent and then picks lightScheme or darkScheme. Each scheme takes its primary
 * colour from the accent's matching light or dark value and fills the other roles from the shared
 * palette. Roles not set here keep Material's defaults.
 */
package beltenix.wytee.disctrack.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private fun lightScheme(accent: DiscTokens.Accent): ColorScheme = lightColorScheme(
    primary = Color(accent.light),
    onPrimary = Color.White,
    secondary = SyncSlate,
    tertiary = NewAmber,
    error = ErrorRed,
)

private fun darkScheme(accent: DiscTokens.Accent): ColorScheme = darkColorScheme(
    primary = Color(accent.dark),
    onPrimary = DiscInk,
    secondary = Color(0xFF94A3B8),
    tertiary = NewAmberDark,
    error = Color(0xFFF2B8B5),
)

@Composable
fun DiscTrackTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    accentName: String = "FOREST",
    content: @Composable () -> Unit,
) {
    // Unknown names fall back to FOREST.
    val accent = DiscTokens.Accent.of(accentName)
    MaterialTheme(
        colorScheme = if (darkTheme) darkScheme(accent) else lightScheme(accent),
        typography = Typography,
        content = content,
    )
}
