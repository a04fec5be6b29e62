package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A plain composable label, used where a slot takes no receiver scope.
 */
internal object DeleteAccountReasonFieldLabel {
    val content: @Composable () -> Unit = {
        Text(text = "علت حذف حساب (اختیاری)")
    }
}
