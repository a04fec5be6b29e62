/*
 * Sorts dialogs by updatedAt text, largest first; a blank updatedAt falls back to the room id's
 * text.
 */
package com.caltero.app.storage

import com.caltero.app.core.DialogDto

internal class DialogsByUpdatedAtDescending : Comparator<DialogDto> {
    override fun compare(a: DialogDto, b: DialogDto): Int {
        val bKey = b.updatedAt.ifBlank { b.roomId.toString() }
        val aKey = a.updatedAt.ifBlank { a.roomId.toString() }
        return compareValues(bKey, aKey)
    }
}
