package com.caltero.app.ui.explore

import androidx.compose.runtime.MutableState

/**
 * Resets both the category filter and the search text together.
 */
private class ExploreScreenClearFilters(
    private val selectedCategoryFilter: MutableState<String?>,
    private val searchQuery: MutableState<String>,
) : Function0<Unit> {

    override fun invoke() {
        selectedCategoryFilter.value = null
        // An empty query stands for no search.
        searchQuery.value = ""
    }
}
