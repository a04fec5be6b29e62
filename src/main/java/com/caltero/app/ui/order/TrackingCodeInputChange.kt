package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores each edit of the tracking code field verbatim.
 */
class TrackingCodeInputChange(
    private val trackingCodeInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        trackingCodeInput.value = it
    }
}
