package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the raw text unchanged; trimming happens only on send.
 */
private class RequestInfoNoteInput(
    private val requestInfoNote: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        requestInfoNote.value = it
    }
}
