package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOrderDetailScreenKt56 {
  public val lambda1: @Composable () -> Unit = {
    Text("قیمت نهایی توافق\u200cشده (تومان)")
  }
}
