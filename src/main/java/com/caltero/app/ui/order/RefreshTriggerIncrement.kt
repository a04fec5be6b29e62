package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Each call raises the counter by one; observers react to the change of value, not to the number
 * itself.
 */
internal class RefreshTriggerIncrement(private val refreshTriggerState: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        refreshTriggerState.value += 1
    }

}
