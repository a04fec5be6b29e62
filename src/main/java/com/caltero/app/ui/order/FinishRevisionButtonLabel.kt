package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object FinishRevisionButtonLabel {
  /**
   * Keep this size equal to the start label's 11.5sp to preserve visual symmetry.
   */
  public val content: @Composable RowScope.() -> Unit = {
    Text("اتمام اصلاحیه", color = Color.White, fontSize = 11.5.sp)
  }
}
