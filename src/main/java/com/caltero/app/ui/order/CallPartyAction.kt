package com.caltero.app.ui.order

/**
 * Calls the party by passing the stored phone number to the handler.
 */
private class CallPartyAction(
    private val onCall: (String) -> Unit,
    private val phone: String
) : () -> Unit {
    override fun invoke() {
        onCall(phone)
    }
}
