package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object RatingCommentFieldLabel {
  public val content: @Composable () -> Unit = {
    Text("نظر شما درباره ظرافت کوک، کیفیت نخ و خوش\u200cقولی هنرمند")
  }
}
