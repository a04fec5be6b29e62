/*
 * Builds a single very short segment from 12,17.01 to 12.01,16.999.
 */
package com.caltero.app.core

import android.graphics.Path
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PathWarningTriangle411 : Lambda<Path>(0), Function0<Path> {
    override fun invoke(): Path = CalteroIcons.parse("m12 17.01l.01-.011")
}
