package com.caltero.app.ui.chat

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.caltero.app.ui.utils.UiFeedbackUtils

/**
 * Mutes the selection when any selected room is unmuted, unmutes it all when allMuted; ids are
 * stored as strings because the preference is a string set.
 */
private class ChatMuteToggleAction(
    private val allMuted        : Boolean,
    private val prefs           : SharedPreferences,
    private val context         : Context,
    private val mutedIds        : MutableState<Set<String>>,
    private val selectedRoomIds : MutableState<List<Int>>
) : () -> Unit {
    
    override fun invoke() {
        // mutedIds is updated immediately so the list glyph stays in sync,
        // then the new set is persisted.
        val allMutedMut = mutedIds.value.toMutableSet()
        if (allMuted) selectedRoomIds.value.forEach { allMutedMut.remove(it.toString()) }
        else selectedRoomIds.value.forEach { allMutedMut.add(it.toString()) }
        mutedIds.value = allMutedMut
        // A fresh set is written each time; handing SharedPreferences the same mutable set it
        // returned risks the change not being saved.
        prefs.edit().putStringSet("muted_room_ids", allMutedMut).apply()
        UiFeedbackUtils.vibrateSuccess(context)
        // Clearing the selection last keeps the loops above working on the rooms the user chose.
        selectedRoomIds.value = emptyList()
    }
}
