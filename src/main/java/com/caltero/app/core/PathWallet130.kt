/*
 * Builds a rounded rectangle Path spanning x 3–21 and y 7–20 with 2-unit corner arcs.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWallet130 : Lambda<Path>(0), Function0<Path> {
    override fun invoke(): Path =
        CalteroIcons.parse("M19 20H5a2 2 0 0 1-2-2V9a2 2 0 0 1 2-2h14a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2Z")
}
