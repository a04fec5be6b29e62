package com.caltero.app.ui.notifications

import androidx.compose.runtime.MutableState
import com.caltero.app.models.NotificationItem

private class NotificationTapAction(
    private val notif: NotificationItem,
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val onNavigatePost: (String) -> Unit,
    private val onNavigateWallet: () -> Unit,
    private val onNavigateProfile: (String) -> Unit,
    private val notifications: MutableState<List<NotificationItem>>,
) : () -> Unit {
    /**
     * Marks the tapped item read before navigating; items that are already read leave the list
     * unchanged.
     */
    override fun invoke() {
        if (!notif.isRead) {
            notifications.value = notifications.value.map {
                if (it.id == notif.id) it.copy(isRead = true) else it
            }
        }
        when {
            // An orderId of zero or below counts as absent.
            notif.orderId != null && notif.orderId > 0 -> onNavigateOrderDetail(notif.orderId)
            !notif.postSlug.isNullOrBlank() -> onNavigatePost(notif.postSlug)
            notif.notificationType in listOf("wallet", "payment", "escrow", "withdraw") -> onNavigateWallet()
            !notif.senderUsername.isNullOrBlank() -> onNavigateProfile(notif.senderUsername)
        }
    }
}
