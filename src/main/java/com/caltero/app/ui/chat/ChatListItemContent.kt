package com.caltero.app.ui.chat

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.caltero.app.models.ChatRoom
import com.caltero.app.ui.utils.UiFeedbackUtils

/**
 * Replaces the inner lambda used as the item content of `items` in the chat list.
 */
internal class ChatListItemContent(
    private val items: List<ChatRoom>,
    private val selectedRoomIds: MutableState<List<Int>>,
    private val pinnedIds: MutableState<List<String>>,
    private val mutedIds: MutableState<List<String>>,
    private val isSelectionMode: Boolean,
    private val context: Context,
    private val onNavigateChatRoom: (Int, String, String) -> Unit,
) : @Composable (LazyItemScope.(Int) -> Unit) {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val room = items[index]
        // Selection is held as integer ids, while the pinned and muted lists store ids as strings,
        // hence the `toString()` below.
        val isSelected = selectedRoomIdsOf(selectedRoomIds).contains(room.id)
        val isPinned = pinnedIdsOf(pinnedIds).contains(room.id.toString())
        val isMuted = mutedIdsOf(mutedIds).contains(room.id.toString())
        Box(
            modifier = with(scope) { Modifier.animateItemPlacement() },
            contentAlignment = Alignment.TopStart
        ) {
            ConversationItem(
                room = room,
                isSelected = isSelected,
                isSelectionMode = isSelectionMode,
                isPinned = isPinned,
                isMuted = isMuted,
                onSelectionChange = ChatRoomSelectAction(
                    isSelectionMode, room, context, selectedRoomIds
                ),
                onClick = {
                    if (isSelectionMode) {
                        // Toggles membership in the selection: a selected room is removed and an
                        // unselected one is added. The value `isSelected` was captured when the
                        // row was composed.
                        setSelectedRoomIds(
                            selectedRoomIds,
                            if (isSelected) selectedRoomIdsOf(selectedRoomIds) - room.id
                            else selectedRoomIdsOf(selectedRoomIds) + room.id
                        )
                        UiFeedbackUtils.vibrateHaptic(context, 10)
                    } else {
                        // The fallback order is the cleaned full name, then the cleaned username,
                        // then a fixed default label, so the title passed on is never empty.
                        val dName = com.caltero.app.ui.common.UserNamingUtils.clean(room.otherFullName)
                            .ifEmpty { com.caltero.app.ui.common.UserNamingUtils.clean(room.otherUsername).ifEmpty { "کاربر نژوا" } }
                        onNavigateChatRoom(room.id, dName, room.otherAvatar)
                    }
                }
            )
        }
    }
}
