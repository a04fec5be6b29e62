package com.caltero.app.ui.tailors

import androidx.compose.runtime.MutableState

class ClearCitySelection(
    private val selectedCityState: MutableState<String?>,
    private val showCityPickerState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Removes the city filter and closes the picker in the same action.
     */
    override fun invoke() {
        selectedCityState.value = null
        showCityPickerState.value = false
    }
}
