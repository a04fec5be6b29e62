package com.caltero.app.ui.tailors

import androidx.compose.runtime.MutableState

class SelectSkill(
    private val skill: String,
    private val selectedSkillState: MutableState<String?>,
    private val showSkillPickerState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Stores the chosen skill and closes the picker in one step.
     */
    override fun invoke() {
        selectedSkillState.value = skill
        showSkillPickerState.value = false
    }
}
