package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

private class KycAddressInputChange(
    private val addressInput: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text as typed, with no trimming, filtering or length limit, unlike the code
     * input.
     */
    override fun invoke(it: String) {
        addressInput.value = it
    }
}
