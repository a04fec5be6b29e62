package com.caltero.app.ui.tailors

import androidx.compose.runtime.MutableState

class SelectCity(
    private val city: String,
    private val selectedCityState: MutableState<String?>,
    private val showCityPickerState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Stores the chosen city and closes the picker in one step.
     */
    override fun invoke() {
        selectedCityState.value = city
        showCityPickerState.value = false
    }
}
