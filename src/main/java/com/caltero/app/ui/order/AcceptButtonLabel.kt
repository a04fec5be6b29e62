package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Button label that switches text while an accept request is in flight, so the user sees progress;
 * it only reads acceptBusy.
 */
internal class AcceptButtonLabel(
    private val acceptBusy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = if (acceptBusy.value) "\u062f\u0631 \u062d\u0627\u0644 \u062b\u0628\u062a..." else "\u062a\u0627\u06cc\u06cc\u062f \u0646\u0647\u0627\u06cc\u06cc \u0648 \u067e\u0630\u06cc\u0631\u0634",
            color = Color.White,
        )
    }

}
