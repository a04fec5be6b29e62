package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Order

internal class ToggleOrderSelectionAction(
    private val isSelected: Boolean,
    private val req: Order,
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val isArchiveMode: MutableState<Boolean>,
    private val selectedArchiveIds: MutableState<Set<Int>>,
) : Function0<Unit> {
    override fun invoke() {
        // In archive mode a tap changes the selection instead of opening the detail screen.
        if (isArchiveMode.value) {
            val current = selectedArchiveIds.value
            // isSelected is the state captured at creation; a stale value could re-add or remove
            // the wrong way.
            selectedArchiveIds.value = if (isSelected) current - req.id else current + req.id
        } else {
            onNavigateOrderDetail(req.id)
        }
    }
}
