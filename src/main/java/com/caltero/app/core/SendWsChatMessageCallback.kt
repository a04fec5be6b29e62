/*
 * Rebroadcasts a successfully sent chat message to every registered websocket listener as a
 * chat_message payload.
 */
package com.caltero.app.core

import org.json.JSONObject

object SendWsChatMessageCallback : (Result<Any?>) -> Unit {
    override fun invoke(p1: Result<Any?>) {
        // A failure or a null value ends here silently.
        val dto = p1.getOrNull() as ChatMessageDto? ?: return
        val payload = JSONObject().put("type", "chat_message").put("id", dto.id).put("chat_room", dto.roomId).put("text", dto.text).put("client_uuid", dto.clientUuid)
        ApiClient.wsListeners.forEach { it(payload) }
    }
}
