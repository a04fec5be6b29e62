package com.caltero.app.ui.wallet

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

/**
 * This is the button content, driven only by the shared submitting flag. It shows the same state
 * WithdrawButtonItem uses to disable the button.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER", "ktlint:standard:function-naming")
internal class WithdrawButtonLabel(
    val isSubmitting: MutableState<Boolean>,
) :
    @Composable
    RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        // The spinner and the label share one slot. Its 20dp size keeps the button from jumping in
        // height while a request is in flight.
        if (withdrawSubmitting(isSubmitting)) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                "ثبت درخواست تسویه حساب پایا",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
