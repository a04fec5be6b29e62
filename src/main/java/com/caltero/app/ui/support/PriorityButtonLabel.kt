package com.caltero.app.ui.support

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PriorityButtonLabel(
    private val priorityState: MutableState<String>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reads the state during composition, so the label recomposes whenever the priority
        // changes.
        Text("اولویت: ${getPriorityTitle(ticketPriorityValue(priorityState))}")
    }
}
