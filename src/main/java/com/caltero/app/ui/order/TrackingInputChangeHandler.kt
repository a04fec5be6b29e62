package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Mirrors every edit into storeTrackingInput, so the field stays state-driven.
 */
internal class TrackingInputChangeHandler(private val storeTrackingInput: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        storeTrackingInput.value = it
    }
}
