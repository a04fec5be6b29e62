package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Button text that reads the submitting flag, so it recomposes between the saving and save labels.
 */
class SubmitButtonLabel(
    private val isSubmittingStatus: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (isSubmittingStatus.value) "در حال ذخیره..." else "ثبت تغییرات",
            color = Color.White,
            fontSize = 13.sp
        )
    }
}
