package com.caltero.app.ui.tailors

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Tailor

class TailorsLoadedCallback(
    private val isLoadingState: MutableState<Boolean>,
    private val tailorsState: MutableState<List<Tailor>>,
) : (List<Tailor>?, String?) -> Unit {
    override fun invoke(result: List<Tailor>?, error: String?) {
        // Loading is marked finished on both success and failure, and the error text is not shown
        // here.
        isLoadingState.value = false
        // The current list is kept when loading returned no result
        result?.let { tailorsState.value = it }
    }
}
