package com.caltero.app.ui.notifications

/**
 * Discards its string argument and does nothing.
 */
private object IgnoreString : (String) -> Unit { override fun invoke(it: String) {} }
