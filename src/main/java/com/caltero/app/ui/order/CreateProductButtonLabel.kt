package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Label of the product submit button; shows a progress text while the request is running.
internal class CreateProductButtonLabel(private val prBusy: MutableState<Boolean>) {
    /**
     * Reading prBusy.value here makes the label follow the request state.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // The RowScope argument is not used.
        Text(
            text = if (prBusy.value) "\u062f\u0631 \u062d\u0627\u0644 \u062b\u0628\u062a..." else "\u062b\u0628\u062a \u0645\u062d\u0635\u0648\u0644",
            color = Color.White
        )
    }
}
