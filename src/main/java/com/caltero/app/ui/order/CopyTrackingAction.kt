package com.caltero.app.ui.order

/**
 * Copies the order's tracking code through the given handler.
 */
private class CopyTrackingAction(
    private val onCopyTracking: (String) -> Unit,
    private val trackingCode: String
) : () -> Unit {
    override fun invoke() {
        onCopyTracking(trackingCode)
    }
}
