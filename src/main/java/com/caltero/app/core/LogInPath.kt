/*
 * Parses an arrow ending at (12, 12) with its head pointing left, plus a door frame left open on
 * its right side.
 */
package com.caltero.app.core

import android.graphics.Path

/** Icon "log-in". */
internal object LogInPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M19 12h-7m0 0l3 3m-3-3l3-3m4-3V5a2 2 0 0 0-2-2H7a2 2 0 0 0-2 2v14a2 2 0 0 0 2 2h10a2 2 0 0 0 2-2v-1")
}
