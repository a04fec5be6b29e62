package com.caltero.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sizes rise in 4 dp steps from 16 to 32, then in 8 dp steps up to 48.
 */
object IconSizes {
    val ExtraSmall: Dp = 16.dp

    val Small: Dp = 20.dp

    val Medium: Dp = 24.dp

    val Large: Dp = 28.dp

    val ExtraLarge: Dp = 32.dp

    val Huge: Dp = 40.dp

    val Massive: Dp = 48.dp
}
