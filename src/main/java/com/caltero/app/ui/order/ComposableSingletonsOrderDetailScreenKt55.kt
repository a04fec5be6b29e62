package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOrderDetailScreenKt55 {
  public val lambda1: @Composable () -> Unit = {
    Text("نظر شما درباره ظرافت کوک، کیفیت نخ و خوش\u200cقولی هنرمند")
  }
}
