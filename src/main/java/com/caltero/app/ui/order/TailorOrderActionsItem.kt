package com.caltero.app.ui.order

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.caltero.app.repository.CalteroRepository

internal class TailorOrderActionsItem(private val showAcceptDialogState: MutableState<Boolean>, private val repo: CalteroRepository, private val orderId: Int, private val context: Context, private val refreshTriggerState: MutableState<Int>) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Under the Compose calling convention, masking with 0x51 and getting 0x10 means the item
        // inputs are unchanged, so a skipping composer may reuse the last output.
        if (((p3 and 0x51) == 0x10) && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1706372260,
                p3,
                -1,
                "com.caltero.app.ui.order.OrderDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrderDetailScreen.kt:380)"
            )
        }
        // The accept lambda is remembered once per item slot, so the card gets the same instance
        // on every recomposition.
        p2.startReplaceableGroup(1478470181)
        val value = p2.rememberedValue()
        // Empty marks a slot with no stored value yet, which means this is the first composition
        // of the slot.
        val remembered = if (value === androidx.compose.runtime.Composer.Companion.Empty) {
            val it = OpenAcceptDialogAction(showAcceptDialogState)
            p2.updateRememberedValue(it)
            it
        } else {
            value
        }
        val onAccept = remembered as Function0<kotlin.Unit>
        p2.endReplaceableGroup()
        // A new decline action is built on every pass, unlike the remembered accept action.
        TailorOrderActionsCard(
            onAccept,
            DeclineOrderAction(repo, orderId, context, refreshTriggerState),
            p2,
            6
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
