package com.caltero.app.ui.notifications

/**
 * Empty no-argument callback that returns Unit.
 */
private object NoOpCallback : () -> Unit { override fun invoke() = Unit }
