package com.caltero.app.ui.chat

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import com.caltero.app.ui.utils.UiFeedbackUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Archives or unarchives the selection depending on which list is shown, offering a short undo
 * snackbar afterwards.
 */
private class ArchiveAction (
    private val prefs                : SharedPreferences,
    private val context              : Context,
    private val coroutineScope       : CoroutineScope,
    private val selectedRoomIds      : MutableState<List<Int>>,
    private val archivedIds          : MutableState<Set<String>>,
    private val previousArchivedBackup: MutableState<Set<String>>,
    private val lastActionType       : MutableState<String>,
    private val isViewingArchived    : MutableState<Boolean>,
    private val snackbarHostState    : SnackbarHostState
) : () -> Unit {
    
        override fun invoke() {
        val countToArchive = selectedRoomIds.value.size
        // Copied before the selection is cleared below; the count is taken now because the message
        // is built after clearing.
        val pendingForAction = selectedRoomIds.value.toList()

        // Backup for undo
        previousArchivedBackup.value = archivedIds.value
        // Undo restores this whole snapshot, so any archive change made elsewhere before undo is
        // tapped is overwritten.
        lastActionType.value = "archive"

        // Update the archived set, persist it, then clear the selection.
        val archivedSet = archivedIds.value.toMutableSet()
        if (isViewingArchived.value) pendingForAction.forEach { archivedSet.remove(it.toString()) }
        else pendingForAction.forEach { archivedSet.add(it.toString()) }
        archivedIds.value = archivedSet
        prefs.edit().putStringSet("archived_room_ids", archivedSet).apply()
        UiFeedbackUtils.vibrateSuccess(context)
        selectedRoomIds.value = emptyList()

        // Snackbar with Undo.
        coroutineScope.launch {
            // Read when the coroutine runs, so switching lists before it starts would pick the
            // other message.
            val msg = if (isViewingArchived.value) {
                "${countToArchive.toString().toPersianDigits()} گفتگو از آرشیو خارج شد"
            } else {
                "${countToArchive.toString().toPersianDigits()} گفتگو به آرشیو منتقل شد"
            }
            val snackResult = snackbarHostState.showSnackbar(
                message = msg,
                actionLabel = "بازگردانی",
                withDismissAction = false,
                duration = SnackbarDuration.Short
            )
            // Dismissal or timeout leaves the change in place; only the action button reverts it.
            if (snackResult == SnackbarResult.ActionPerformed) {
                // Undo: restore the archived set from the backup.
                archivedIds.value = previousArchivedBackup.value
                // Persisted again so a restart keeps the undone state rather than the archived
                // one.
                prefs.edit().putStringSet("archived_room_ids", archivedIds.value).apply()
                UiFeedbackUtils.vibrateHaptic(context, 20L)
            }
        }
    }
}
