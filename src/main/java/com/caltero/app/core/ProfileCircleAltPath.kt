/*
 * Parses a radius-10 circle about (12, 12). The fully qualified CalteroIcons reference resolves to
 * the same object as the plain name used in this package.
 */
package com.caltero.app.core

import android.graphics.Path

/** Same path as [ProfileCirclePath]. */
internal object ProfileCircleAltPath : () -> Path {
    override fun invoke(): Path =
        com.caltero.app.core.CalteroIcons.parse("M12 2C6.477 2 2 6.477 2 12s4.477 10 10 10s10-4.477 10-10S17.523 2 12 2")
}
