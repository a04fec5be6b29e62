/*
 * Parses a circle of radius 3 centred on (12, 12), drawn as two arcs.
 */
package com.caltero.app.core

import android.graphics.Path

/** Settings gear — inner circle. */
internal object SettingsCenterPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M12 15a3 3 0 1 0 0-6a3 3 0 0 0 0 6")
}
