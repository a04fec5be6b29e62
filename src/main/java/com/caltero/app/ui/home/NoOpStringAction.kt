package com.caltero.app.ui.home

/**
 * Two-string callback that ignores both arguments and does nothing.
 */
internal object NoOpStringAction : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) = Unit
}
