package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Label of the send button; shows a placeholder while a message is being sent.
internal fun SendButtonLabel(isSending: Boolean): @Composable RowScope.() -> Unit = {
	Text(
		text = if (isSending) "..." else "ارسال",
		color = Color.White,
		fontSize = 13.sp
	)
}
