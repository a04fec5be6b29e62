package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class ProgressButtonLabel(
    private val progressBusy: MutableState<Boolean>,
) {
    /**
     * Label text follows progressBusy, so it recomposes when a submission starts and when its
     * callback finishes.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(if (progressBusy.value) "در حال ثبت..." else "ثبت گزارش پیشرفت", color = Color.White)
    }
}
