/*
 * Supplies a second heart outline as a callable object. It starts at the top notch (12, 3.942) and
 * is parsed by CalteroIcons.parse on every invoke.
 */
package com.caltero.app.core

import android.graphics.Path

internal object HeartSolidPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M12 3.942a6.35 6.35 0 0 1 4.305-1.692c1.726 0 3.374.71 4.58 1.96a6.7 6.7 0 0 1 1.865 4.652a6.7 6.7 0 0 1-1.865 4.652c-.796.825-1.591 1.67-2.39 2.518c-1.624 1.724-3.265 3.467-4.97 5.108l-.003.004a2.213 2.213 0 0 1-3.113-.069l-7.295-7.561c-2.485-2.577-2.485-6.727 0-9.303A6.33 6.33 0 0 1 12 3.942")
}
