package com.caltero.app.ui.order

import androidx.compose.runtime.MutableIntState

/**
 * Captures one row's index so tapping it selects that stage.
 */
private class SelectStageAction(
    private val index: Int,
    private val selectedStageIndex: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        selectedStageIndex.intValue = index
    }
}
