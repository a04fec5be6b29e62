package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object ArbitrationButtonLabel {
  /**
   * Needs a RowScope receiver, so it only fits a Row-based slot such as button content.
   */
  public val content: @Composable RowScope.() -> Unit = {
    Text("داوری نژوا", color = Color.White, fontSize = 11.sp)
  }
}
