package com.caltero.app.ui.support

import androidx.compose.runtime.MutableState

internal class PriorityCycleAction(
    private val priorities: List<String>,
    private val priorityState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val currentIndex = priorities.indexOf(priorityState.value)
        // An unknown current value gives index -1, so the cycle restarts at the first entry; an
        // empty list would throw.
        priorityState.value = priorities[(currentIndex + 1) % priorities.size]
    }
}
