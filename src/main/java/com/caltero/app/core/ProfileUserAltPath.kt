/*
 * Parses a shoulder curve from (4.271, 18.346) to (19.73, 18.346) and a radius-3 head centred on
 * (12, 9).
 */
package com.caltero.app.core

import android.graphics.Path

internal object ProfileUserAltPath : () -> Path {
    override fun invoke(): Path =
        com.caltero.app.core.CalteroIcons.parse("M4.271 18.346S6.5 15.5 12 15.5s7.73 2.846 7.73 2.846M12 12a3 3 0 1 0 0-6a3 3 0 0 0 0 6")
}
