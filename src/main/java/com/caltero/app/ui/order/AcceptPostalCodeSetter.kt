package com.caltero.app.ui.order

/**
 * Stores the postal code as typed; digits are not enforced here.
 */
internal class AcceptPostalCodeSetter(
    private val acceptPostalCode: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        acceptPostalCode.value = text
    }

}
