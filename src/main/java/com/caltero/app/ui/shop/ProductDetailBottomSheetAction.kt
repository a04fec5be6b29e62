package com.caltero.app.ui.shop

/**
 * Does nothing when invoked; a single shared object stands in wherever a no-argument callback is
 * required.
 */
internal object ProductDetailBottomSheetAction : () -> Unit {
    override fun invoke() {}
}
