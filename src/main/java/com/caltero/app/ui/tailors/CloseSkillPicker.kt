package com.caltero.app.ui.tailors

import androidx.compose.runtime.MutableState

class CloseSkillPicker(
    private val showSkillPickerState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Hides the skill picker and keeps the current selection.
     */
    override fun invoke() {
        showSkillPickerState.value = false
    }
}
