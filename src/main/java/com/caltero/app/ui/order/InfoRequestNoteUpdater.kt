package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the info request note text as typed, untrimmed.
 */
internal class InfoRequestNoteUpdater(
    private val infoRequestNote: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        infoRequestNote.value = it
    }
}
