/*
 * Parses one open corner stroke that runs from (7.05, 16) to (2.05, 21).
 */
package com.caltero.app.core

import android.graphics.Path

internal object RefreshCornerPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M7.05 16h-4.4a.6.6 0 0 0-.6.6V21")
}
