/*
 * Builds a Path with a radius-10.75 circle around 12,12, a rounded 1.5-wide bar, and a small
 * closed shape lower down.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWarningCircleSolid210 : Lambda<Path>(0), Function0<Path> {
    /**
     * The bar subpath ends open at 12,6.25, so the relative m.568 11.25 moves from there to
     * 12.568,17.5.
     */
    override fun invoke(): Path = CalteroIcons.parse(
        "M1.25 12C1.25 6.063 6.063 1.25 12 1.25S22.75 6.063 22.75 12" +
            "S17.937 22.75 12 22.75S1.25 17.937 1.25 12M12 6.25a.75.75" +
            " 0 0 1 .75.75v6a.75.75 0 0 1-1.5 0V7a.75.75 0 0 1 .75-.75" +
            "m.568 11.25a.75.75 0 0 0-1.115-1.003l-.01.011a.75.75 0 0 0 1.114 1.004z"
    )
}
