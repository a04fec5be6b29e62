/*
 * Builds one path from three subpaths. The first is a disc of radius 10.75 about (12, 12), and a
 * rounded bar and a dot are traced separately inside it.
 */
package com.caltero.app.core

import android.graphics.Path

/** Info — "info-circle" solid. */
internal object InfoCircleSolidPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M1.25 12C1.25 6.063 6.063 1.25 12 1.25S22.75 6.063 22.75 12S17.937 22.75 12 22.75S1.25 17.937 1.25 12M12 10.75a.75.75 0 0 1 .75.75v5a.75.75 0 0 1-1.5 0v-5a.75.75 0 0 1 .75-.75M12.568 8a.75.75 0 1 0-1.115-1.003l-.01.011a.75.75 0 1 0 1.114 1.004z")
}
