/*
 * Uses the same frame as LogInPath, but the arrow runs from (12, 12) to a head at (19, 12) that
 * points right.
 */
package com.caltero.app.core

import android.graphics.Path

/** Icon "log-out". */
internal object LogOutPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M12 12h7m0 0l-3 3m3-3l-3-3m3-3V5a2 2 0 0 0-2-2H7a2 2 0 0 0-2 2v14a2 2 0 0 0 2 2h10a2 2 0 0 0 2-2v-1")
}
