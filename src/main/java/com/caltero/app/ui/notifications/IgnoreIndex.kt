package com.caltero.app.ui.notifications

/**
 * Discards the index and does nothing.
 */
private object IgnoreIndex : (Int) -> Unit { override fun invoke(index: Int) {} }
