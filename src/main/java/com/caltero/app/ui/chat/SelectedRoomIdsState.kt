package com.caltero.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates the initial, empty `selectedRoomIds` state of the chat list.
 */
internal object SelectedRoomIdsState : () -> MutableState<List<Int>> {
    /**
     * The explicit `List<Int>` type stops the empty list from being inferred as `List<Nothing>`,
     * so ids can be added later.
     */
    override fun invoke(): MutableState<List<Int>> =
        mutableStateOf<List<Int>>(emptyList())
}
