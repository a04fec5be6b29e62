package com.caltero.app.ui.support

import androidx.compose.runtime.MutableState

internal class ContentInputChange(
    private val contentState: MutableState<String>,
) : (String) -> Unit {
    /**
     * Forwards raw text unchanged; trimming happens only at submit.
     */
    override fun invoke(it: String) { contentState.value = it }
}
