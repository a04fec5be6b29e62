package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Red 11.5sp text in a RowScope slot, so it fits a button content slot.
 */
internal object RequestDeleteCodeButtonLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "دریافت کد تایید حذف",
            color = CalteroUiUx.red,
            fontSize = 11.5.sp
        )
    }
}
