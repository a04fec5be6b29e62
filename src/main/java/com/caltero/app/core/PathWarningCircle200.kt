/*
 * Builds three subpaths: a line from 12,7 to 12,13, a tiny segment at 12,17.01, and a radius-10
 * circle around 12,12.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWarningCircle200 : Lambda<Path>(0), Function0<Path> {
    override fun invoke(): Path =
        CalteroIcons.parse("M12 7v6m0 4.01l.01-.011M12 22c5.523 0 10-4.477 10-10S17.523 2 12 2S2 6.477 2 12s4.477 10 10 10")
}
