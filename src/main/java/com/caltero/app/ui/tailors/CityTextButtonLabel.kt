package com.caltero.app.ui.tailors

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.caltero.app.ui.theme.CalteroUiUx

class CityTextButtonLabel(
    private val city: String,
    private val selectedCityState: MutableState<String?>,
) {
    /**
     * The selected city is shown in gold and bold, and every other city uses the main text color
     * at normal weight.
     */
    @Composable
    operator fun invoke(textButtonScope: RowScope) {
        // Reading the selected-city state here recomposes the label when the selection changes.
        Text(
            text = city,
            color = if (selectedCityState.value == city) CalteroUiUx.gold else CalteroUiUx.textMain,
            fontWeight = if (selectedCityState.value == city) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
