package com.caltero.app.ui.order

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Each stage triple supplies its first and third fields to onSubmit, with the note text.
 */
@Suppress("LongParameterList")
private class ReportSubmitAction(
    private val stages: List<Triple<String, String, Int>>,
    private val onSubmit: (String, Int, String) -> Unit,
    private val selectedStageIndex: MutableIntState,
    private val noteText: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Throws if selectedStageIndex lies outside stages, so the index must point to an existing
        // stage.
        val stage = stages[selectedStageIndex.intValue]
        onSubmit(stage.first, stage.third, noteText.value)
    }
}
