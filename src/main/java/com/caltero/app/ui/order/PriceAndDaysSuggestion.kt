package com.caltero.app.ui.order

/**
 * Fills both fields with estimates as text, e.g. estFairPrice 1500 and estDays 7 become "1500" and
 * "7".
 */
private class PriceAndDaysSuggestion(
    private val onPriceChange: (String) -> Unit,
    private val estFairPrice: Long,
    private val onDaysChange: (String) -> Unit,
    private val estDays: Int
) : () -> Unit {
    override fun invoke() {
        // Price is applied before days.
        onPriceChange(estFairPrice.toString())
        onDaysChange(estDays.toString())
    }
}
