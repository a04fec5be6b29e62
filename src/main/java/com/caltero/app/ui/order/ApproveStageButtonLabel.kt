package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Suppress("FunctionName")
internal object ApproveStageButtonLabel {
    /**
     * Approval label for the current step; at 11.5sp it is kept a half step below the 12sp action
     * labels.
     */
    val content: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            "تایید این مرحله",
            color = Color.White,
            fontSize = 11.5.sp,
        )
    }

}
