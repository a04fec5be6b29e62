package com.caltero.app.ui.chat

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.models.ChatRoom
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx

import kotlinx.coroutines.CoroutineScope

// Action bar shown in the chat list while one or more rooms are selected.
private class ChatListSelectionBar(
  private val sortedDisplayRooms: List<ChatRoom>,
  private val chatRooms: MutableState<List<ChatRoom>>,
  private val context: Context,
  private val selectedRoomIds: MutableState<List<Int>>,
  private val pinnedIds: MutableState<Set<String>>,
  private val prefs: SharedPreferences,
  private val mutedIds: MutableState<Set<String>>,
  private val coroutineScope: CoroutineScope,
  private val archivedIds: MutableState<Set<String>>,
  private val previousArchivedBackup: MutableState<Set<String>>,
  private val lastActionType: MutableState<String>,
  private val isViewingArchived: MutableState<Boolean>,
  private val snackbarHostState: SnackbarHostState,
  private val repo: CalteroRepository,
  private val showDeleteDialog: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    Row(modifier = Modifier.fillMaxSize().padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically) {
      // Select-all compares against the sorted displayed rooms, so a filtered or archive view
      // selects only what the user can see.
      val displayedRooms: List<ChatRoom> = this@ChatListSelectionBar.sortedDisplayRooms
      IconButton(onClick =
          ClearSelection(this@ChatListSelectionBar.context, this@ChatListSelectionBar.selectedRoomIds),
          modifier = Modifier.size(48.dp), content = { ClearSelectionIcon() })
      // The count is rendered in Persian digits; with three rooms selected the label reads the
      // digit three in Persian script followed by the caption.
      Text(text = toPersianDigits(this@ChatListSelectionBar.selectedRoomIds.value.size.toString()) +
            " گفتگو انتخاب شد", color = CalteroUiUx.Text1, fontSize =
            14.5.sp, fontWeight = FontWeight.Bold, modifier =
            Modifier.weight(1.0f))
      // True when every displayed room is already selected.
      val allSelected: Boolean =
          displayedRooms.isNotEmpty() && displayedRooms.all<ChatRoom>(
              fun(it: ChatRoom): Boolean {
                // Room ids are compared as Ints here, unlike the string-keyed pin and mute sets.
                return this@ChatListSelectionBar.selectedRoomIds.value.contains(it.id)
              })
      IconButton(onClick =
          ToggleSelectAll(allSelected, displayedRooms, this@ChatListSelectionBar.context,
          this@ChatListSelectionBar.selectedRoomIds), modifier =
          Modifier.size(48.dp), content = { SelectAllIcon(allSelected) })
      // An empty selection yields false rather than the vacuous true of all(), so the button
      // offers to pin instead of unpin when nothing is selected.
      val allPinned: Boolean = !this@ChatListSelectionBar.selectedRoomIds.value.isEmpty() &&
          this@ChatListSelectionBar.selectedRoomIds.value.all<Int>(
              fun(it: Int): Boolean {
                // Pinned and muted sets hold ids as strings while selection holds Ints, so each id
                // is converted with toString before lookup.
                return this@ChatListSelectionBar.pinnedIds.value.contains(it.toString())
              })
      IconButton(onClick =
          PinSelected(allPinned, this@ChatListSelectionBar.prefs, this@ChatListSelectionBar.context,
          this@ChatListSelectionBar.pinnedIds, this@ChatListSelectionBar.selectedRoomIds), modifier =
          Modifier.size(48.dp), content = { PinSelectedIcon(allPinned) })
      // Same empty-selection guard as pinning: with no rooms selected the mute action offers to
      // mute.
      val allMuted: Boolean = !this@ChatListSelectionBar.selectedRoomIds.value.isEmpty() &&
          this@ChatListSelectionBar.selectedRoomIds.value.all<Int>(
              fun(it: Int): Boolean {
                return this@ChatListSelectionBar.mutedIds.value.contains(it.toString())
              })
      IconButton(onClick =
          MuteSelected(allMuted, this@ChatListSelectionBar.prefs, this@ChatListSelectionBar.context,
          this@ChatListSelectionBar.mutedIds, this@ChatListSelectionBar.selectedRoomIds), modifier =
          Modifier.size(48.dp), content = { MuteSelectedIcon(allMuted) })
      // The archive handler also receives the backup set, last action type and snackbar so the
      // change can be reported and undone.
      IconButton(onClick =
          ArchiveSelected(this@ChatListSelectionBar.prefs, this@ChatListSelectionBar.context,
          this@ChatListSelectionBar.coroutineScope, this@ChatListSelectionBar.selectedRoomIds,
          this@ChatListSelectionBar.archivedIds, this@ChatListSelectionBar.previousArchivedBackup,
          this@ChatListSelectionBar.lastActionType, this@ChatListSelectionBar.isViewingArchived,
          this@ChatListSelectionBar.snackbarHostState), modifier = Modifier.size(48.dp),
          content = { ArchiveSelectedIcon(this@ChatListSelectionBar.isViewingArchived) })
      // Selected rooms are taken from the full chatRooms list rather than the displayed subset, so
      // unread counts include selected rooms that are currently filtered out.
      val selectedRooms: List<ChatRoom> =
          this@ChatListSelectionBar.chatRooms.value.filter(
          fun(it: ChatRoom): Boolean {
            return this@ChatListSelectionBar.selectedRoomIds.value.contains(it.id)
          })
      // The read action is offered only when at least one selected room has an unread count above
      // zero.
      val hasUnread: Boolean = selectedRooms.any<ChatRoom>(
          fun(it: ChatRoom): Boolean {
            return it.unreadCount > 0
          })
      IconButton(onClick =
          MarkSelectedRead(hasUnread, this@ChatListSelectionBar.chatRooms,
          this@ChatListSelectionBar.repo, this@ChatListSelectionBar.context, this@ChatListSelectionBar.selectedRoomIds), modifier =
          Modifier.size(48.dp), content = { MarkSelectedReadIcon(hasUnread) })
      // Deletion only raises the confirmation dialog; no rooms are removed by this button itself.
      IconButton(onClick =
          DeleteSelected(this@ChatListSelectionBar.context, this@ChatListSelectionBar.showDeleteDialog), modifier =
          Modifier.size(48.dp), content = { DeleteSelectedIcon() })
    }
  }
}
