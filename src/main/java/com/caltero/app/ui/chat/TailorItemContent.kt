package com.caltero.app.ui.chat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository

/**
 * items must hold a Tailor at every index this is called with.
 */
internal class TailorItemContent(
    private val items: List<*>,
    private val repo: CalteroRepository,
    private val onNavigateChatRoom: (Int, String, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Unchecked cast: any other element type throws ClassCastException while composing.
        val tailor = items[index] as Tailor
        // A new OpenChatRoomAction is made on every recomposition, each holding this tailor.
        RealUserQuickChatRow(
            tailor,
            OpenChatRoomAction(
                repo = repo,
                tailor = tailor,
                onNavigateChatRoom = onNavigateChatRoom
            )
        )
        // The 10 dp gap follows every row, including the last.
        Spacer(modifier = Modifier.height(10.dp))
    }
}
