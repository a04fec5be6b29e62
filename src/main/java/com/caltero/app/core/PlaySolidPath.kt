package com.caltero.app.core

import android.graphics.Path

/** Icon "play" solid — same path as [PlayPath]. */
internal object PlaySolidPath : () -> Path {
    /**
     * Same string as the outline play, so only paint style distinguishes them.
     */
    override fun invoke(): Path =
        CalteroIcons.parse("M6.906 4.537A.6.6 0 0 0 6 5.053v13.894a.6.6 0 0 0 .906.516l11.723-6.947a.6.6 0 0 0 0-1.032z")
}
