package com.caltero.app.ui.order

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository
import androidx.compose.runtime.MutableIntState

/**
 * Each call sends a decline request for the captured order ID; the callback updates the screen
 * once the request finishes.
 */
internal class DeclineOrderAction(private val repo: CalteroRepository, private val orderId: Int, private val context: Context, private val refreshTriggerState: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        repo.api.declineOrder(
            orderId,
            DeclineOrderCallback(context, refreshTriggerState)
        )
    }

}

internal class DeclineOrderAction2(
    private val repo: CalteroRepository,
    private val reqId: Int,
    private val context: Context,
    private val refreshTrigger: MutableIntState
) : () -> Unit {
    override fun invoke() {
        repo.api.declineOrder(reqId, DeclineOrderCallback2(context, refreshTrigger))
    }
}
