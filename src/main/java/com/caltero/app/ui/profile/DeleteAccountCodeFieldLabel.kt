package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Receiver-less label content, like the other field-label lambdas here.
 */
internal object DeleteAccountCodeFieldLabel {
    val content: @Composable () -> Unit = {
        Text(text = "کد تایید پیامکی حذف حساب")
    }
}
