package com.caltero.app.ui.notifications

import androidx.compose.runtime.MutableState
import com.caltero.app.models.NotificationItem

internal class MarkAllReadAction(
    private val isMarkingRead: MutableState<Boolean>,
    private val notifications: MutableState<List<NotificationItem>>,
) : (Boolean) -> Unit {
    /**
     * The busy flag is cleared on both success and failure; only success marks every item read.
     */
    override fun invoke(value: Boolean) {
        isMarkingRead.value = false
        if (value) notifications.value = notifications.value.map { it.copy(isRead = true) }
    }
}
