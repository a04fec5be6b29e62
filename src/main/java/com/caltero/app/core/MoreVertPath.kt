/*
 * Parses three dots of radius 0.5, each closed by two arcs, centred at x 12 and at y 4, 12 and 20.
 */
package com.caltero.app.core

import android.graphics.Path

/** Three stacked dots — "more-vert". */
internal object MoreVertPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse(
            "M12 12.5a.5.5 0 1 0 0-1a.5.5 0 0 0 0 1m0 8a.5.5 0 1 0 0-1a.5.5 0 0 0 0 1m0-16a.5.5 0 1 0 0-1a.5.5 0 0 0 0 1",
        )
}
