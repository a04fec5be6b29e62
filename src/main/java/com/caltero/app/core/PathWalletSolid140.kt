/*
 * Builds a 2.75-radius rounded rectangle from 2.25,6.25 to 21.75,20.75, plus a 1.25-radius circle.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWalletSolid140 : Lambda<Path>(0), Function0<Path> {
    /**
     * After z the pen goes back to 5,6.25, so the relative m11.5 6 starts the circle at 16.5,12.25
     * and centres it at 16.5,13.5.
     */
    override fun invoke(): Path = CalteroIcons.parse(
        "M5 6.25A2.75 2.75 0 0 0 2.25 9v9A2.75 2.75 0 0 0 5 20.75h14A2.75 2.75" +
            " 0 0 0 21.75 18V9A2.75 2.75 0 0 0 19 6.25zm11.5 6a1.25 1.25 0 1 0 0" +
            " 2.5a1.25 1.25 0 0 0 0-2.5"
    )
}
