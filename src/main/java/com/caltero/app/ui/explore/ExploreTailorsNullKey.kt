package com.caltero.app.ui.explore

/**
 * Returns null for every item, so the default content type applies.
 */
private object ExploreTailorsNullKey : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return null
    }
}
