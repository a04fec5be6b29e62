package com.caltero.app.ui.tailors

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.caltero.app.models.Tailor

/**
 * Renders one tailor card and routes its three click targets to the profile, new-order and chat
 * navigation callbacks.
 */
class TailorItemContent(
    private val items: List<Tailor>,
    private val onNavigateTailorProfile: (Tailor) -> Unit,
    private val onNavigateNewOrder: (Tailor) -> Unit,
    private val onNavigateChat: (Tailor) -> Unit,
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The tailor is read once and captured, so each callback gets this row's tailor.
        val tailor = items[index]
        TailorCard(
            tailor = tailor,
            onClick = { onNavigateTailorProfile(tailor) },
            onOrderClick = { onNavigateNewOrder(tailor) },
            onChatClick = { onNavigateChat(tailor) }
        )
    }
}
