package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TailorWorkshopAddressFieldLabel {
  /**
   * A label only; nothing here enforces that the field is required.
   */
  public val content: @Composable () -> Unit = {
    Text("آدرس کارگاه خیاط (الزامی)")
  }
}
