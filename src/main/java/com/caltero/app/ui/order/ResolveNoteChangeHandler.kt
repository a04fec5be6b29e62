package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Keeps the resolve note state in step with each edit of the field.
 */
private class ResolveNoteChangeHandler(
    private val resolveNote: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        resolveNote.value = it
    }
}
