/*
 * Builds a dot: two 0.5-radius arcs from 16.5,14 up to 16.5,13 and back, centred at 16.5,13.5.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWallet131 : Lambda<Path>(0), Function0<Path> {
    override fun invoke(): Path = CalteroIcons.parse("M16.5 14a.5.5 0 1 1 0-1a.5.5 0 0 1 0 1")
}
