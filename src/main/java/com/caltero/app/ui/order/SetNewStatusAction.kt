package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Records stKey as the chosen new status; nothing is sent here.
 */
internal class SetNewStatusAction(private val stKey: String, private val storeNewStatus: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        storeNewStatus.value = stKey
    }
}
