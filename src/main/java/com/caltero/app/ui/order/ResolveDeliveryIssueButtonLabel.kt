package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

internal object ResolveDeliveryIssueButtonLabel {
  /**
   * Green text sets this resubmit action apart from the white-on-colour buttons.
   */
  public val content: @Composable RowScope.() -> Unit = {
    Text("ثبت رفع مشکل تحویل و ارسال مجدد", color = CalteroUiUx.Green, fontSize = 12.sp)
  }
}
