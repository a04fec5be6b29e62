package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the raw description; it may stay empty when sent.
 */
internal class SetIssueDesc(private val issueDesc: MutableState<String>) : (String) -> Unit {
override fun invoke(it: String) { issueDesc.value = it }
}
