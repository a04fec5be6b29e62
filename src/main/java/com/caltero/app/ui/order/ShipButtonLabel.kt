package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class ShipButtonLabel(
    private val shipmentBusy: MutableState<Boolean>,
) {
    /**
     * Label text follows shipmentBusy and switches while the shipment request is running.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (shipmentBusy.value) "در حال ثبت..." else "تایید و ثبت مرسوله",
            color = Color.White
        )
    }
}
