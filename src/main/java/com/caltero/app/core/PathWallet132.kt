/*
 * Builds an open Path from 18,7 that arcs to 15.485,3.671, runs to 4.485,6.604, then arcs down to
 * 3,9.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWallet132 : Lambda<Path>(0), Function0<Path> {
    override fun invoke(): Path =
        CalteroIcons.parse("M18 7V5.603a2 2 0 0 0-2.515-1.932l-11 2.933A2 2 0 0 0 3 8.537V9")
}
