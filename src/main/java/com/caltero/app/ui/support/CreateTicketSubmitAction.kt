package com.caltero.app.ui.support

import androidx.compose.runtime.MutableState

internal class CreateTicketSubmitAction(
    private val onSubmit: (
        title: String,
        content: String,
        category: String,
        priority: String,
    ) -> Unit,
    private val titleState: MutableState<String>,
    private val contentState: MutableState<String>,
    private val categoryState: MutableState<String>,
    private val priorityState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Title and content are trimmed before submission, while category and priority pass
        // through unchanged because they only ever come from the fixed cycle lists.
        onSubmit(
            titleState.value.trim(),
            contentState.value.trim(),
            categoryState.value,
            priorityState.value,
        )
    }
}
