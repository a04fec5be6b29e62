package com.caltero.app.ui.order

/**
 * No-op option callback; both the picked value and its index are ignored.
 */
private data object IgnoreOptionPick : (String, Int) -> Unit {
    override fun invoke(value: String, index: Int) = Unit
}
