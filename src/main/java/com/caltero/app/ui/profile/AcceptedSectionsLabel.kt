package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Examples after the colon are only hints; the label restricts nothing itself.
 */
internal val AcceptedSectionsLabel: @Composable () -> Unit = {
    Text("قطعات و بخش‌های مورد پذیرش (زی، سرآستین، پندول...)")
}
