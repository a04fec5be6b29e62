/*
 * Hands CalteroIcons.parse the same bars as PausePath, so any solid look comes from how the caller
 * paints the Path. Edits to PausePath's literal must be copied here.
 */
package com.caltero.app.core

import android.graphics.Path

/** Icon "pause" solid — same path as [PausePath]. */
internal object PauseSolidPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse(
            "M6 18.4V5.6a.6.6 0 0 1 .6-.6h2.8a.6.6 0 0 1 .6.6v12.8a.6.6 0 0 1-.6.6H6.6a.6.6 0 0 1-.6-.6Zm8 0V5.6a.6.6 0 0 1 .6-.6h2.8a.6.6 0 0 1 .6.6v12.8a.6.6 0 0 1-.6.6h-2.8a.6.6 0 0 1-.6-.6Z",
        )
}
