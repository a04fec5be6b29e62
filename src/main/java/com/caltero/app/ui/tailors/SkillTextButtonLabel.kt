package com.caltero.app.ui.tailors

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.caltero.app.ui.theme.CalteroUiUx

class SkillTextButtonLabel(
    private val skill: String,
    private val selectedSkillState: MutableState<String?>,
) {
    /**
     * The selected skill is shown in gold and bold, and every other skill uses the main text color
     * at normal weight.
     */
    @Composable
    operator fun invoke(textButtonScope: RowScope) {
        // Reading the selected-skill state here recomposes the label when the selection changes.
        Text(
            text = skill,
            color = if (selectedSkillState.value == skill) CalteroUiUx.gold else CalteroUiUx.textMain,
            fontWeight = if (selectedSkillState.value == skill) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
