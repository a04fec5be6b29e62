/*
 * Parses an open hook curve from (7.9, 8.08) to (11.991, 14.898) and a short dot segment at (12,
 * 19.01).
 */
package com.caltero.app.core

import android.graphics.Path

/** Icon "question-mark". */
internal object QuestionMarkPath : () -> Path {
    override fun invoke(): Path =
        CalteroIcons.parse("M7.9 8.08c0-4.773 7.5-4.773 7.5 0c0 3.409-3.409 2.727-3.409 6.818M12 19.01l.01-.011")
}
