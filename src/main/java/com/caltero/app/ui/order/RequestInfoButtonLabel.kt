package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Button label that switches to a sending text while a request is in flight.
 */
private class RequestInfoButtonLabel(
    private val requestInfoBusy: MutableState<Boolean>
) {
    @Composable
    fun RowScope.Content() {
        Text(if (requestInfoBusy.value) "در حال ارسال..." else "ارسال برای مشتری", color = Color.White)
    }
}
