package com.caltero.app.ui.explore

/**
 * Accepts a string and does nothing, for callbacks whose value is ignored here.
 */
private object ExploreScreenIgnoreString : Function1<String, Unit> {

    override fun invoke(p1: String) {
    }
}
