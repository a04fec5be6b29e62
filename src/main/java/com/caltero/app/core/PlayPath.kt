/*
 * Parses one closed triangle with rounded corners. Its left edge sits at x 6 and its point faces
 * right.
 */
package com.caltero.app.core

import android.graphics.Path

/** Icon "play". */
internal object PlayPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M6.906 4.537A.6.6 0 0 0 6 5.053v13.894a.6.6 0 0 0 .906.516l11.723-6.947a.6.6 0 0 0 0-1.032z")
}
