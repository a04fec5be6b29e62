package com.caltero.app.ui.explore

import androidx.compose.runtime.MutableState

/**
 * Flips search bar visibility on each call; two calls restore the original state.
 */
private class ExploreScreenToggleSearchBar(
    private val showSearchBar: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        showSearchBar.value = showSearchBar.value.not()
    }
}
