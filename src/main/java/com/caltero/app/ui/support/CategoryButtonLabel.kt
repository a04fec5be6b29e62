package com.caltero.app.ui.support

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CategoryButtonLabel(
    private val categoryState: MutableState<String>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reads the state during composition, so the label recomposes whenever the category
        // changes.
        Text("دسته: ${getCategoryTitle(ticketCategoryValue(categoryState))}")
    }
}
