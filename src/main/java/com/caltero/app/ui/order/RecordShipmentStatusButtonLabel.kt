package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Suppress("FunctionName")
internal object RecordShipmentStatusButtonLabel {
    /**
     * Label for recording a new shipment status; RowScope receiver means it only renders inside a
     * button or row content slot.
     */
    val content: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            "ثبت وضعیت جدید مرسوله",
            color = Color.White,
            fontSize = 12.sp,
        )
    }

}
