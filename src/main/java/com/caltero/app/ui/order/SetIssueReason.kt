package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the raw reason; senders trim it and require it non-blank.
 */
internal class SetIssueReason(private val issueReason: MutableState<String>) : (String) -> Unit {
override fun invoke(it: String) { issueReason.value = it }
}
