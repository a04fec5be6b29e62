/*
 * Builds a triangle outline closed with Z, then a separate line from 12,9 to 12,13.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWarningTriangle410 : Lambda<Path>(0), Function0<Path> {
    /**
     * One break falls inside a number: "21" + ".58" reads as 21.58.
     */
    override fun invoke(): Path = CalteroIcons.parse(
        "M20.043 21H3.957c-1.538 0-2.5-1.664-1.734-2.997l8.043-13.988c" +
            ".77-1.337 2.699-1.337 3.468 0l8.043 13.988C22.543 19.336 21" +
            ".58 21 20.043 21ZM12 9v4"
    )
}
