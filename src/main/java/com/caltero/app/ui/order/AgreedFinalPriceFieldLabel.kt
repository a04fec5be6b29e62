package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AgreedFinalPriceFieldLabel {
  public val content: @Composable () -> Unit = {
    Text("قیمت نهایی توافق\u200cشده (تومان)")
  }
}
