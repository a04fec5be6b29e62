package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores every edit of the note field as the new note text.
 */
private class NoteTextChangeAction(private val noteText: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) { noteText.value = it }
}
