/*
 * Holds a composable lambda that draws the back arrow, labelled "Back" for screen readers.
 */
package beltenix.wytee.disctrack.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The auto-mirrored icon flips in right-to-left layouts.
 */
internal val backArrowIcon: @Composable () -> Unit = @Composable {
  Icon(
    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = "Back",
  )
}
