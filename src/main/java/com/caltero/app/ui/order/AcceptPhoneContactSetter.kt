package com.caltero.app.ui.order

/**
 * Stores the phone contact as typed; format is not checked.
 */
internal class AcceptPhoneContactSetter(
    private val acceptPhoneContact: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        acceptPhoneContact.value = text
    }

}
