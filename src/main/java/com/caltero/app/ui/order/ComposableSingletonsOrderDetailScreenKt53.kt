package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOrderDetailScreenKt53 {
  /**
   * Takes no receiver, so it fits label or placeholder slots of a field.
   */
  public val lambda1: @Composable () -> Unit = {
    Text("توضیح رفع مشکل تحویل مرسوله")
  }
}
