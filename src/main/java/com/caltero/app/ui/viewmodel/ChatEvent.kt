package com.caltero.app.ui.viewmodel

import android.net.Uri
import java.io.File

/**
 * Closed set of chat intents; because the interface is sealed, a when over ChatEvent can be
 * exhaustive without an else branch.
 */
sealed interface ChatEvent : MviEvent {
    object LoadChatRooms : ChatEvent
    data class OpenChatRoom(val roomId: Int) : ChatEvent
    /**
     * A null afterId is the default, so a plain load passes no lower bound.
     */
    data class LoadMessages(val roomId: Int, val afterId: Int? = null) : ChatEvent
    data class LoadMoreMessages(val roomId: Int, val beforeId: Int) : ChatEvent
    data class SendMessage(val roomId: Int, val text: String) : ChatEvent
    data class SendVoiceMessage(val roomId: Int, val audioFile: File) : ChatEvent
    data class SendImageMessage(val roomId: Int, val imageUri: Uri, val caption: String?) : ChatEvent
    /**
     * forEveryone chooses between deleting for everyone and deleting only locally.
     */
    data class DeleteMessage(val messageId: Int, val forEveryone: Boolean) : ChatEvent
    data class StartTyping(val roomId: Int) : ChatEvent
    data class StopTyping(val roomId: Int) : ChatEvent
    data class MarkAsRead(val roomId: Int) : ChatEvent
    object ConnectWebSocket : ChatEvent
    object DisconnectWebSocket : ChatEvent
}
