package com.caltero.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltero.app.data.local.entities.ChatRoomEntity
import com.caltero.app.data.local.entities.MessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChatDao {
    @Query("SELECT * FROM messages WHERE chatRoomId = :chatRoomId ORDER BY createdAt ASC, id ASC")
    fun getMessagesForRoom(chatRoomId: Int): Flow<List<MessageEntity>>

    @Query("SELECT * FROM messages WHERE chatRoomId = :chatRoomId ORDER BY createdAt ASC, id ASC")
    fun getMessagesForRoomSync(chatRoomId: Int): List<MessageEntity>

    @Query("SELECT * FROM messages WHERE id = :id LIMIT 1")
    fun getMessageByIdSync(id: Int): MessageEntity?

    @Query("SELECT * FROM chat_rooms ORDER BY updatedAt DESC")
    fun getAllChatRooms(): Flow<List<ChatRoomEntity>>

    @Query("SELECT * FROM chat_rooms ORDER BY updatedAt DESC")
    fun getAllChatRoomsSync(): List<ChatRoomEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(message: MessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessages(messages: List<MessageEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChatRooms(rooms: List<ChatRoomEntity>)

    /** Marks the other side's messages in the room as read. */
    @Query("UPDATE messages SET isRead = 1 WHERE chatRoomId = :chatRoomId AND isMe = 0")
    fun markRoomMessagesRead(chatRoomId: Int)

    @Query("SELECT lastSeenMessageId FROM chat_rooms WHERE id = :chatRoomId")
    fun getLastSeenMessageId(chatRoomId: Int): Int?

    /** Ids of the room's stored server messages (local pending rows have ids of zero or below). */
    @Query("SELECT id FROM messages WHERE chatRoomId = :chatRoomId AND id > 0")
    fun getServerMessageIdsForRoom(chatRoomId: Int): List<Int>

    @Query("DELETE FROM messages WHERE chatRoomId = :chatRoomId AND id IN (:ids)")
    fun deleteMessagesByIds(chatRoomId: Int, ids: List<Int>)
}
