package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Receiver-less label lambda for a field slot that takes no scope.
 */
internal object ShebaNumberFieldLabel {
    val content: @Composable () -> Unit = {
        Text(text = "شماره شبا ۲۴ رقمی (همراه با IR)")
    }
}
