package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Records stKey as the selected status for one item choice.
 */
internal class SetNewStatusItemAction(private val stKey: String, private val storeNewStatus: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        storeNewStatus.value = stKey
    }
}
