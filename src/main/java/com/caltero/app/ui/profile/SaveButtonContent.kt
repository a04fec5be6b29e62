package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class SaveButtonContent(
    private val isSaving: MutableState<Boolean>
) {
    /**
     * Declared as a RowScope extension so it can serve as a button's content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        // While a save is running, the label is swapped for a 20dp spinner so the button keeps a
        // similar size.
        if (isSaving.value) {
            CircularProgressIndicator(
                modifier    = Modifier.size(20.dp),
                color       = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text       = "ذخیره تغییرات",
                color      = Color.White,
                fontSize   = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
