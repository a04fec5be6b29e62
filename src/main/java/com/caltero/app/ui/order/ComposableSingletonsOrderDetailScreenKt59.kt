package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOrderDetailScreenKt59 {
  /**
   * A label only; nothing here enforces that the field is required.
   */
  public val lambda1: @Composable () -> Unit = {
    Text("آدرس کارگاه خیاط (الزامی)")
  }
}
