package com.caltero.app.ui.ads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** آیکون بازگشت سفید در AdsCenterScreen. */
object AdsHeaderBackIcon {
    @Composable
    operator fun invoke() {
        // The tint is fixed to white rather than taken from the theme, so it stays white under any
        // colour scheme.
        Icon(Icons.Filled.ArrowBack, contentDescription = "بازگشت", tint = Color.White)
    }
}
