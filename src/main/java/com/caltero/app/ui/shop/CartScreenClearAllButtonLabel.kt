package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Label for the clear-cart button, a RowScope slot for button content.
 */
object CartScreenClearAllButtonLabel {
    /**
     * Red text with a 12.sp size marks this as a smaller destructive action.
     */
    val clearAllLabel: @Composable RowScope.() -> Unit = {
        Text(
            "حذف همه",
            color = CalteroUiUx.red,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
