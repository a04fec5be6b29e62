package com.caltero.app.ui.order

/**
 * Stores the workshop address as typed, with no validation.
 */
internal class AcceptWorkshopAddressSetter(
    private val acceptWorkshopAddress: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        acceptWorkshopAddress.value = text
    }

}
