/*
 * Parses a radius-10 circle about (12, 12) as arcs. ProfileCircleAltPath repeats this literal, so
 * edits here must be copied there.
 */
package com.caltero.app.core

import android.graphics.Path

/** Profile — "profile-circle", outer circle. */
internal object ProfileCirclePath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M12 2C6.477 2 2 6.477 2 12s4.477 10 10 10s10-4.477 10-10S17.523 2 12 2")
}
