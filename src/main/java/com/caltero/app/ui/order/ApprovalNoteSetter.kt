package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores the typed approval note.
 */
internal class ApprovalNoteSetter(
    private val approvalNoteState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        approvalNoteState.value = value
    }
}
