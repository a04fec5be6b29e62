package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal object SubmitRatingButtonLabel {
  /**
   * Black bold text assumes a light button container for readable contrast.
   */
  public val content: @Composable RowScope.() -> Unit = {
    Text("ثبت امتیاز در کارنامه رسمی هنرمند", color = Color.Black, fontWeight = FontWeight.Bold)
  }
}
