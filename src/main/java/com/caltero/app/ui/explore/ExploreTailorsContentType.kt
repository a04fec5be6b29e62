package com.caltero.app.ui.explore

import com.caltero.app.models.Tailor

/**
 * Maps a list index to the caller's content type for that tailor.
 */
private class ExploreTailorsContentType(
    private val contentType: (Tailor) -> Any?,
    private val items: List<Tailor>,
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
