/*
 * Parses a handle from (17, 17) to (21, 21) and a radius-8 lens centred on (11, 11).
 */
package com.caltero.app.core

import android.graphics.Path

/** Search — icon "search". */
internal object SearchPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("m17 17l4 4M3 11a8 8 0 1 0 16 0a8 8 0 0 0-16 0")
}
