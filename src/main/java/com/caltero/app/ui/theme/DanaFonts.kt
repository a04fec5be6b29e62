package com.caltero.app.ui.theme

import androidx.compose.ui.text.font.FontFamily

/**
 * Both properties point at families defined at top level elsewhere in this package, so the names
 * here are aliases only.
 */
object DanaFonts {
    val Regular: FontFamily = calteroDanaFamily

    val ProductSans: FontFamily = calteroProductSansFamily
}
