package com.caltero.app.ui.tailors

import androidx.compose.runtime.MutableState

class CloseCityPicker(
    private val showCityPickerState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Hides the city picker and keeps the current selection.
     */
    override fun invoke() {
        showCityPickerState.value = false
    }
}
