/*
 * Parses a handset outline that begins at (4.063, 1.25) and has 0.75-radius arcs at its bends.
 * Unlike PhonePath, the string ends without z, so the subpath stays open.
 */
package com.caltero.app.core

import android.graphics.Path

internal object PhoneSolidPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M4.063 1.25h3.751a.75.75 0 0 1 .702.486l1.456 3.87a.75.75 0 0 1 .035.401l-.73 3.912c.897 2.108 2.378 3.525 4.833 4.796l3.865-.75a.75.75 0 0 1 .41.036l3.882 1.48a.75.75 0 0 1 .483.7v3.584c0 1.626-1.432 2.945-3.108 2.58c-3.053-.664-8.71-2.353-12.672-6.315c-3.796-3.795-5.068-9.037-5.495-11.87c-.245-1.618 1.052-2.91 2.588-2.91")
}
