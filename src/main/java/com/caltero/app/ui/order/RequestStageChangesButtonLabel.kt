package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

@Suppress("FunctionName")
internal object RequestStageChangesButtonLabel {
    /**
     * Correction-request label drawn in CalteroUiUx.red, so it suits a light or outlined button
     * rather than a filled one.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "درخواست اصلاح",
            color = CalteroUiUx.red,
            fontSize = 11.5.sp,
        )
    }

}
