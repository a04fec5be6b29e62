package com.caltero.app.ui.tailors

import androidx.compose.runtime.MutableState

class ClearSkillSelection(
    private val selectedSkillState: MutableState<String?>,
    private val showSkillPickerState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Removes the skill filter and closes the picker in the same action.
     */
    override fun invoke() {
        selectedSkillState.value = null
        showSkillPickerState.value = false
    }
}
