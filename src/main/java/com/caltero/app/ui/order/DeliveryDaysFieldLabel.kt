package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object DeliveryDaysFieldLabel {
  /**
   * A field label for a whole number of days, shown in a no-receiver slot.
   */
  public val content: @Composable () -> Unit = {
    Text("مدت زمان تحویل (روز)")
  }
}
