package com.caltero.app.repository

import java.util.concurrent.atomic.AtomicBoolean

/** Clears the room's in-flight flag and continues draining its send queue. */
internal class DrainChatSendQueueAction(
    private val inFlight: AtomicBoolean,
    private val repository: CalteroRepository,
    private val roomId: Int
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before draining so the next drain call can claim the room and send.
        inFlight.set(false)
        repository.drainChatSendQueue(roomId)
    }
}
