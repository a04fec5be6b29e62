/*
 * Sorts messages by id ascending; a negative id is keyed as Int.MAX_VALUE plus id (−1 gives
 * MAX−1), placing it after typical positive ids.
 */
package com.caltero.app.storage

import com.caltero.app.core.ChatMessageDto

internal class MessagesByIdAscending : Comparator<ChatMessageDto> {
    override fun compare(a: ChatMessageDto, b: ChatMessageDto): Int {
        val aKey = if (a.id < 0) Int.MAX_VALUE + a.id else a.id
        val bKey = if (b.id < 0) Int.MAX_VALUE + b.id else b.id
        return compareValues(aKey, bKey)
    }
}
