package com.caltero.app.ui.notifications

/**
 * Discards the index, title and body and does nothing.
 */
private object IgnoreIndexAndStrings : (Int, String, String) -> Unit { override fun invoke(index: Int, title: String, body: String) {} }
