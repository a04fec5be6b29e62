/*
 * Parses two strokes that cross at (12, 12), each spanning 6 to 18.
 */
package com.caltero.app.core

import android.graphics.Path

/** Plus — "plus". */
internal object PlusPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M6 12h6m6 0h-6m0 0V6m0 6v6")
}
