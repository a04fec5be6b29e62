package com.caltero.app.ui.support

import androidx.compose.runtime.MutableState

internal class CategoryCycleAction(
    private val categories: List<String>,
    private val categoryState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val currentIndex = categories.indexOf(categoryState.value)
        // An unknown current value gives index -1, so the cycle restarts at the first entry; an
        // empty list would throw.
        categoryState.value = categories[(currentIndex + 1) % categories.size]
    }
}
