package com.caltero.app.ui.chat

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import com.caltero.app.models.ChatRoom
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.utils.UiFeedbackUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Deletes the selected chat rooms and shows a snackbar that offers to
 * restore them in the list.
 */
internal class DeleteSelectedRooms(
    private val chatRooms: MutableState<List<ChatRoom>>,
    private val context: Context,
    private val repo: CalteroRepository,
    private val coroutineScope: CoroutineScope,
    private val selectedRoomIds: MutableState<List<Int>>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val previousRoomsBackup: MutableState<List<ChatRoom>>,
    private val lastActionType: MutableState<String>,
    private val forBoth: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {

    override fun invoke() {
        // The ids are copied before the selection is cleared, so the filter, the repository call
        // and the snackbar count all use the same set.
        val deletedIds = selectedRoomIdsOf(selectedRoomIds).toList()
        
        setShowDeleteDialog(showDeleteDialog, false)
        setSelectedRoomIds(selectedRoomIds, emptyList())
        
        // The backup is taken from the list before filtering. Undo restores this whole snapshot,
        // which also discards any list changes made while the snackbar was showing.
        setPreviousRoomsBackup(previousRoomsBackup, chatRooms.value)
        setLastActionType(lastActionType, "delete")
        
        chatRooms.value = chatRooms.value.filterNot { it.id in deletedIds }
        
        UiFeedbackUtils.vibrateSuccess(context)
        
        // The empty callback means the outcome is ignored. Undo only restores the local list and
        // never reverses this server delete.
        repo.deleteChatRooms(deletedIds, forBothOf(forBoth)) { _, _ -> }
        
        coroutineScope.launch {
            val snackResult = snackbarHostState.showSnackbar(
                message = "${deletedIds.size.toString().toPersianDigits()} گفتگو حذف شد",
                actionLabel = "بازگردانی",
                duration = SnackbarDuration.Short
            )
            // Dismissal or timeout leaves the rooms removed. Only the action button restores them.
            if (snackResult == SnackbarResult.ActionPerformed) {
                chatRooms.value = previousRoomsBackupOf(previousRoomsBackup) // Undo deletion locally
                UiFeedbackUtils.vibrateHaptic(context, 20)
            }
        }
    }
}
