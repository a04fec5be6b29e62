package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Button content whose text follows the sending flag, so it recomposes when the flag changes.
 */
internal class CustomOrderButtonLabel(private val isOrderingCustom: MutableState<Boolean>) : @Composable
RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        Text(
            if (isOrderingCustom.value) "در حال ارسال..." else "ثبت درخواست دوخت",
            color = Color.White,
        )
    }
}
