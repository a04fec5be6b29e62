package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.R

/**
 * White tint and text assume the enclosing button supplies a dark or coloured background.
 */
internal object SendMessageButtonContent {
  /**
   * Held as a single value so every caller shares one lambda. The icon has a null
   * contentDescription, so accessibility services skip it and the label alone names the action.
   */
  public val content: @Composable RowScope.() -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_chat_bubble),
      contentDescription = null,
      modifier = Modifier.size(15.dp),
      tint = Color.White
    )
    Spacer(Modifier.width(6.dp))
    Text("ارسال پیام", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }
}
