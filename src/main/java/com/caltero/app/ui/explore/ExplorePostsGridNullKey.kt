package com.caltero.app.ui.explore

/**
 * Returns null for every item, so the grid falls back to the default key and content type.
 */
private object ExplorePostsGridNullKey : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return null
    }
}
