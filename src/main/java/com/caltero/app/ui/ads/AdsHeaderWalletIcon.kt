package com.caltero.app.ui.ads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.CalteroUiUx

/** آیکون کیف پول طلایی در AdsCenterScreen. */
object AdsHeaderWalletIcon {
    @Composable
    operator fun invoke() {
        // The tint comes from CalteroUiUx.gold, and accessibility services read contentDescription
        // aloud in place of the icon.
        Icon(Icons.Filled.TrendingUp, contentDescription = "کیف پول", tint = CalteroUiUx.gold)
    }
}
