package beltenix.wytee.disctrack.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Material 3 type scale with the DiscTokens sizes; styles not set here keep the Material defaults. */
val Typography = Typography(
    headlineMedium = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = DiscTokens.DisplaySize, lineHeight = 34.sp),
    titleMedium = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = DiscTokens.TitleSize, lineHeight = 24.sp),
    bodyLarge = TextStyle(fontSize = DiscTokens.BodySize, lineHeight = 22.sp),
    bodySmall = TextStyle(fontSize = DiscTokens.CaptionSize, lineHeight = 18.sp),
    labelSmall = TextStyle(fontWeight = FontWeight.Medium, fontSize = DiscTokens.EyebrowSize, lineHeight = 16.sp, letterSpacing = 0.5.sp),
)
