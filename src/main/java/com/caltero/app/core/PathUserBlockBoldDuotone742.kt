/*
 * Builds one closed Path by passing SVG path data to CalteroIcons.parse on every invoke call; the
 * object keeps no cached Path.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathUserBlockBoldDuotone742 : Lambda<Path>(0), Function0<Path> {
    /**
     * The literals are joined with no separators added, so "12.7" + "385" reads as 12.7385; keep
     * every break exactly as it is when re-wrapping.
     */
    override fun invoke(): Path = CalteroIcons.parse(
        "M17.9963 14.5211C17.5308 14.3459 17.0265 14.25 16.5 14.25C14.1528 14.25" +
            " 12.25 16.1528 12.25 18.5C12.25 19.689 12.7393 20.7652 13.5256 21.5357" +
            "C13.6786 21.6856 13.8429 21.8241 14.0173 21.9497C13.4088 21.9828 12.7" +
            "385 22 12 22C4 22 4 19.9853 4 17.5C4 15.0147 7.58172 13 12 13C14.3874" +
            " 13 16.5305 13.5882 17.9963 14.5211Z"
    )
}
