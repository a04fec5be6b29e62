package com.caltero.app.data.local

import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.data.local.entities.StoryEntity
import com.caltero.app.testing.AppTesting.resetSingletons
import com.caltero.app.testing.AppTesting.room
import java.time.Instant
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalteroDatabaseTest {

    @Before
    fun freshDatabase() = resetSingletons()

    private fun story(id: Int, createdAt: String, expiresAt: String) =
        StoryEntity(id, 1, "u", null, "a.jpg", null, null, 0, false, createdAt, expiresAt)

    @Test
    fun storiesLiveUntilTheirExpiryOrADayAfterCreation() {
        val now = Instant.now()
        room {
            storyDao().insertStories(listOf(
                story(1, "", now.plusSeconds(60).toString()),               // expires in a minute
                story(2, "", now.minusSeconds(60).toString()),              // expired
                story(3, now.minusSeconds(3_600).toString(), ""),           // no expiry, an hour old
                story(4, now.minusSeconds(90_000).toString(), ""),          // no expiry, 25 hours old
                story(5, "", "not a date"),                                 // unreadable: kept
            ))
        }
        val nowMs = now.toEpochMilli()
        assertEquals(setOf(1, 3, 5), room { storyDao().getActiveStories(nowMs).first() }.map { it.id }.toSet())
        room { storyDao().deleteExpiredStories(nowMs) }
        assertEquals(setOf(1, 3, 4, 5), room { storyDao().getActiveStories(0).first() }.map { it.id }.toSet())
    }

    private fun message(id: Int, room: Int) = MessageEntity(id, room, 1, "u", "t", null, null, 0, null, null, null, null,
        null, false, false, false, true, MessageEntity.STATUS_SENT, "2026-01-01T00:00:0${id.coerceIn(0, 9)}Z")

    @Test
    fun pruningTouchesOnlyTheRoomsServerMessages() {
        room { chatDao().insertMessages(listOf(message(-7, 1), message(3, 1), message(4, 1), message(5, 2))) }
        assertEquals(setOf(3, 4), room { chatDao().getServerMessageIdsForRoom(1) }.toSet())
        room { chatDao().deleteMessagesByIds(1, listOf(4, 5)) }
        assertEquals(listOf(-7, 3), room { chatDao().getMessagesForRoomSync(1) }.map { it.id }.sorted())
        assertEquals(listOf(5), room { chatDao().getMessagesForRoomSync(2) }.map { it.id })
    }
}
