/*
 * Declares fixed colour constants: sample light and dark pairs plus the brand palette that the
 * light and dark schemes in Theme.kt draw on.
 */
package beltenix.wytee.disctrack.ui.theme

import androidx.compose.ui.graphics.Color

val Purple80 = Color(0xFFCCC2DC)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF625B71)
val PurpleGrey40 = Color(0xFF625B71)
val Pink40 = Color(0xFF7D5260)

// DiscTrack brand palette.
val DiscGreen = Color(0xFF14663A)
/**
 * Same value as the FOREST accent's dark colour.
 */
val DiscGreenDark = Color(0xFF4ADE80)
val DiscInk = Color(0xFF0B1F14)
val NewAmber = Color(0xFF8A5A00)
val NewAmberDark = Color(0xFFE8B93E)
val UnavailableGray = Color(0xFF6B7280)
val SyncSlate = Color(0xFF475569)
val ErrorRed = Color(0xFFB3261E)
