package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

private class BioChangeHandler(
    private val bio: MutableState<String>
) : (String) -> Unit {
    /**
     * Writing the state triggers recomposition of readers, so the field shows every keystroke.
     */
    override fun invoke(it: String) { bio.value = it }
}
