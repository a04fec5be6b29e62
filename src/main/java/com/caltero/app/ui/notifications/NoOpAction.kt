package com.caltero.app.ui.notifications

/**
 * Empty no-argument handler, used where a click target needs no action.
 */
private object NoOpAction : () -> Unit { override fun invoke() {} }
