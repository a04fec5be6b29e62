package com.caltero.app.ui.notifications

/**
 * Discards its text argument and does nothing.
 */
private object IgnoreText : (String) -> Unit { override fun invoke(it: String) {} }
