package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Label of the store status submit button; shows a progress text while the update is running.
internal class StoreStatusButtonLabel(private val storeStatusBusy: MutableState<Boolean>) {
    /**
     * Reading storeStatusBusy.value inside composition makes the label recompose whenever the busy
     * flag flips.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // The RowScope argument is unused; white text assumes the button supplies a dark
        // background.
        Text(
            text = if (storeStatusBusy.value) "\u062f\u0631 \u062d\u0627\u0644 \u062b\u0628\u062a..." else "\u062b\u0628\u062a \u062a\u063a\u06cc\u06cc\u0631 \u0648\u0636\u0639\u06cc\u062a",
            color = Color.White
        )
    }
}
