/*
 * Builds seven subpaths, none closed: a tiny segment at 12,19.51, a diagonal from 3,3 to 21,21,
 * and five curves.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWifiOff510 : Lambda<Path>(0), Function0<Path> {
    /**
     * The pieces break inside numbers, so "c1." + "333" is 1.333 and "-4." + "282" is -4.282.
     */
    override fun invoke(): Path = CalteroIcons.parse(
        "m12 19.51l.01-.011M3 3l18 18M2 8a17 17 0 0 1 3.757-2" +
            ".14M22 8c-3.572-2.68-7.854-3.763-12-3.252M5 12c1." +
            "333-1 2.889-1.667 4.518-2M19 12a11.3 11.3 0 0 0-4." +
            "282-1.95M8.5 15.5c2.25-1.4 4.75-1.4 7 0"
    )
}
