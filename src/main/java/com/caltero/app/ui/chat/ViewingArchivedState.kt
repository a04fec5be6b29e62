package com.caltero.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates the initial `isViewingArchived` state of the chat list.
 */
internal object ViewingArchivedState : () -> MutableState<Boolean> {
    /**
     * Each call builds a new state, so the archived view starts hidden wherever this is used.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
