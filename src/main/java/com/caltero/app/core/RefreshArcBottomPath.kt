/*
 * Parses an open corner stroke ending at (22, 3) and an arc running from (2.881, 16) to (22, 13).
 */
package com.caltero.app.core

import android.graphics.Path

internal object RefreshArcBottomPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M17 8h4.4a.6.6 0 0 0 .6-.6V3M2.881 16c1.544 3.532 5.068 6 9.168 6c5.186 0 9.45-3.947 9.951-9")
}
