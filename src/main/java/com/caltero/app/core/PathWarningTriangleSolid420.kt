/*
 * Builds a filled triangle, a rounded 1.5-wide bar from y 8.25 to 13.75, and a small closed shape
 * at 12.568,17.5.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWarningTriangleSolid420 : Lambda<Path>(0), Function0<Path> {
    /**
     * Literals split mid-number ("c1" + ".054" is 1.054), and "1.5 " needs its trailing space, or
     * it would fuse with the next 0 into 1.50.
     */
    override fun invoke(): Path = CalteroIcons.parse(
        "M9.616 3.642c1.058-1.839 3.71-1.839 4.768 0l8.043 13.988c1" +
            ".054 1.833-.27 4.12-2.384 4.12H3.957c-2.115 0-3.438-2.287-" +
            "2.384-4.12zM12 8.25a.75.75 0 0 1 .75.75v4a.75.75 0 0 1-1.5 " +
            "0V9a.75.75 0 0 1 .75-.75m.568 9.25a.75.75 0 0 0-1.115-1.003" +
            "l-.01.011a.75.75 0 0 0 1.114 1.004z"
    )
}
