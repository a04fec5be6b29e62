package com.caltero.app.ui.explore

import com.caltero.app.models.Tailor

/**
 * Maps a list index to the caller's per-tailor key; the index must be within items.
 */
private class ExploreTailorsKey(
    private val key: (Tailor) -> Any?,
    private val items: List<Tailor>,
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
