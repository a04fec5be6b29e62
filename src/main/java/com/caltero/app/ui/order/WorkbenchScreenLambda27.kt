package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object WorkbenchScreenLambda27 {
    @Composable
    operator fun RowScope.invoke() {
        // White bold text assumes a dark or colored container behind it; on a light surface it
        // would be unreadable.
        Text(
            text = "\u067e\u0630\u06cc\u0631\u0634 \u0633\u0641\u0627\u0631\u0634",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
