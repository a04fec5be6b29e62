package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object StartRevisionButtonLabel {
  /**
   * Its 11.5sp size matches the paired finish label so the two buttons line up.
   */
  public val content: @Composable RowScope.() -> Unit = {
    Text("شروع اصلاحیه", color = Color.White, fontSize = 11.5.sp)
  }
}
