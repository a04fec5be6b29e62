package com.caltero.app.ui.shop

/**
 * Stands in where a quantity callback is required but changes must be ignored.
 */
private object NoOpQuantityChange : (Int) -> Unit {
    override fun invoke(quantity: Int) {
    }
}
