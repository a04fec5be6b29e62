package com.caltero.app.core

import android.graphics.Path

/** Icon "refresh-double", first of three pieces. */
internal object RefreshArcTopPath : () -> Path {
    /**
     * Upper arc only; drawn together with the bottom arc and corner pieces.
     */
    override fun invoke(): Path =
        CalteroIcons.parse("M21.168 8A10 10 0 0 0 12 2c-5.185 0-9.45 3.947-9.95 9")
}
