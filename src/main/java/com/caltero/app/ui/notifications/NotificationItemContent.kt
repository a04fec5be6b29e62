package com.caltero.app.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caltero.app.models.NotificationItem

/**
 * Row content for a lazy list: index selects the element of items, and each row gets its own
 * NotificationCardAction built around that item.
 */
class NotificationItemContent(
    private val items: List<Any?>,
    private val onNavigateOrderDetail: (String) -> Unit,
    private val onNavigatePost: (String) -> Unit,
    private val onNavigateWallet: () -> Unit,
    private val onNavigateProfile: (String) -> Unit,
    private val notificationsState: MutableState<List<NotificationItem>?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a NotificationItem; any other element, including null,
        // makes this cast throw when the row at that index is composed.
        val item = items[index] as NotificationItem
        LuxuryNotificationCard(
            item = item,
            action = NotificationCardAction(
                item = item,
                onNavigateOrderDetail = onNavigateOrderDetail,
                onNavigatePost = onNavigatePost,
                onNavigateWallet = onNavigateWallet,
                onNavigateProfile = onNavigateProfile,
                notificationsState = notificationsState
            )
        )
    }
}
