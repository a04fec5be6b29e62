package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed Persian text, not a string resource, so the label is never localized.
 */
internal val DefaultYarnMaterialLabel: @Composable () -> Unit = {
    Text("جنس نخ مصرفی پیش‌فرض کارگاه")
}
