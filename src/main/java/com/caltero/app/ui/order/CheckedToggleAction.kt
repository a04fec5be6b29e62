package com.caltero.app.ui.order

/**
 * Adapts a checkbox row click to onToggle, passing the flipped checked value.
 */
internal class CheckedToggleAction(
    private val onToggle: Function1<Boolean, Unit>,
    private val checked: Boolean
) : Function0<Unit> {
    override fun invoke() {
        onToggle.invoke(!checked)
    }
}
