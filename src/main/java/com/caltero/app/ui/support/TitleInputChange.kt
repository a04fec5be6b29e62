package com.caltero.app.ui.support

import androidx.compose.runtime.MutableState

internal class TitleInputChange(
    private val titleState: MutableState<String>,
) : (String) -> Unit {
    /**
     * Forwards every keystroke unchanged; trimming happens only at submit.
     */
    override fun invoke(it: String) { titleState.value = it }
}
