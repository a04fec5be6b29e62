/*
 * Parses a stroke from y 11.5 to 16.5, a tiny dot segment, and a radius-10 circle centred on (12,
 * 12).
 */
package com.caltero.app.core

import android.graphics.Path

/** Info — "info-circle". */
internal object InfoCirclePath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M12 11.5v5m0-8.99l.01-.011M12 22c5.523 0 10-4.477 10-10S17.523 2 12 2S2 6.477 2 12s4.477 10 10 10")
}
