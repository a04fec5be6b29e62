/*
 * Holds the same string as ProfileUserAltPath in a separate literal: an open shoulder curve plus a
 * closed radius-3 head circle.
 */
package com.caltero.app.core

import android.graphics.Path

/** Profile — "profile-circle", head and shoulders. */
internal object ProfileUserPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M4.271 18.346S6.5 15.5 12 15.5s7.73 2.846 7.73 2.846M12 12a3 3 0 1 0 0-6a3 3 0 0 0 0 6")
}
