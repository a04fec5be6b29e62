package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.KycSubmitButtonLabel(isBusy: Boolean) {
    // The label switches to the in-progress text while isBusy is true; both strings are fixed and
    // not localised.
    Text(
        if (isBusy) "در حال ارسال..." else "ارسال مدارک جهت بررسی و دریافت تیک طلایی",
        color = Color.White,
        fontSize = 13.sp
    )
}
