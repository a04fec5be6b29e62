package com.caltero.app.ui.explore

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Tailor

/**
 * Completion callback for tailor loading; the second argument is ignored.
 */
private class ExploreScreenTailorsLoaded(
    private val tailors: MutableState<List<Tailor>>,
    private val isLoading: MutableState<Boolean>,
) : Function2<List<Tailor>?, String?, Unit> {

    override fun invoke(p1: List<Tailor>?, p2: String?) {
        // A null result keeps the current list, yet loading still ends.
        p1?.let { tailors.value = it }
        isLoading.value = false
    }
}
