package com.caltero.app.repository

import com.caltero.app.models.ChatMessage
import com.caltero.app.models.ChatOtherUserInfo

/** Reports the number of messages received to the optional callback. */
class SyncDeltaCountLambda(
    private val callback: ((Int) -> Unit)?
) : Function3<ChatOtherUserInfo?, List<ChatMessage>?, String?, Unit> {
    /**
     * Info and error are ignored; an error or missing list reports zero, so the callback cannot
     * tell failure from an empty sync.
     */
    override fun invoke(info: ChatOtherUserInfo?, msgs: List<ChatMessage>?, error: String?) {
        callback?.invoke(msgs?.size ?: 0)
    }
}
