package com.caltero.app.ui.wallet

/**
 * Click handler for a preset amount button; writes the preset, as decimal text, into the shared
 * amount field.
 */
private class QuickAmountAction(
    private val quickAmount: Int,
    private val amountTomanStr: androidx.compose.runtime.MutableState<String>
) : () -> Unit {
    override fun invoke() {
        amountTomanStr.value = quickAmount.toString()
    }
}
