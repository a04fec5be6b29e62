/*
 * Parses the gear as one closed outline of straight segments plus a single cubic curve. It starts
 * at (19.622, 10.395), ends with z, and keeps every coordinate between 2 and 22.
 */
package com.caltero.app.core

import android.graphics.Path

/** Settings gear — outline. */
internal object SettingsGearPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("m19.622 10.395l-1.097-2.65L20 6l-2-2l-1.735 1.483l-2.707-1.113L12.935 2h-1.954l-.632 2.401l-2.645 1.115L6 4L4 6l1.453 1.789l-1.08 2.657L2 11v2l2.401.656L5.516 16.3L4 18l2 2l1.791-1.46l2.606 1.072L11 22h2l.604-2.387l2.651-1.098C16.697 18.832 18 20 18 20l2-2l-1.484-1.75l1.098-2.652l2.386-.62V11z")
}
