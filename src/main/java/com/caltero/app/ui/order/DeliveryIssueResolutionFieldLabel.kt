package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object DeliveryIssueResolutionFieldLabel {
  /**
   * Takes no receiver, so it fits label or placeholder slots of a field.
   */
  public val content: @Composable () -> Unit = {
    Text("توضیح رفع مشکل تحویل مرسوله")
  }
}
