/*
 * Builds a closed shape: a 2-radius arc from 16.485,3.069 to 19,5, a line to 9,5, then z.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWalletSolid141 : Lambda<Path>(0), Function0<Path> {
    override fun invoke(): Path =
        CalteroIcons.parse("M16.485 3.069A2 2 0 0 1 19 5H9z")
}
