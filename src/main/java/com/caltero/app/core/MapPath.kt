/*
 * Parses a folded map whose three panels are split by strokes at x 9 and x 15, all drawn as one
 * open path.
 */
package com.caltero.app.core

import android.graphics.Path

internal object MapPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("m9 19l-5.21 1.737a.6.6 0 0 1-.79-.57V5.433a.6.6 0 0 1 .41-.569L9 3m0 16l6 2m-6-2V3m6 18l5.59-1.863a.6.6 0 0 0 .41-.57V3.832a.6.6 0 0 0-.79-.569L15 5m0 16V5m0 0L9 3")
}
