package com.caltero.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.caltero.app.data.local.dao.ChatDao
import com.caltero.app.data.local.dao.NotificationDao
import com.caltero.app.data.local.dao.PostDao
import com.caltero.app.data.local.dao.ProductDao
import com.caltero.app.data.local.dao.StoryDao
import com.caltero.app.data.local.dao.SupportTicketDao
import com.caltero.app.data.local.dao.SyncDao
import com.caltero.app.data.local.dao.TailoringOrderDao
import com.caltero.app.data.local.dao.TailoringOrderDao_Impl
import com.caltero.app.data.local.dao.WalletDao
import com.caltero.app.data.local.entities.ChatRoomEntity
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.data.local.entities.NotificationEntity
import com.caltero.app.data.local.entities.OutboxMutationEntity
import com.caltero.app.data.local.entities.PostEntity
import com.caltero.app.data.local.entities.ProductEntity
import com.caltero.app.data.local.entities.StoryEntity
import com.caltero.app.data.local.entities.SupportTicketEntity
import com.caltero.app.data.local.entities.TailoringOrderEntity
import com.caltero.app.data.local.entities.TombstoneEntity
import com.caltero.app.data.local.entities.WalletTransactionEntity

/**
 * The Room cache of the Compose/View data stack. Room's annotation processor generates the
 * implementations of the abstract DAOs; TailoringOrderDao is implemented by the committed
 * TailoringOrderDao_Impl, so it is handed out here instead of being generated a second time.
 * The generated DAOs are blocking (room-compiler 2.6.1 cannot read the Kotlin 2.1 metadata of
 * kotlin.coroutines.Continuation, so they have no suspend methods): call them off the main thread.
 */
@Database(
    entities = [
        PostEntity::class, StoryEntity::class, TailoringOrderEntity::class, ChatRoomEntity::class,
        MessageEntity::class, NotificationEntity::class, SupportTicketEntity::class,
        ProductEntity::class, WalletTransactionEntity::class, OutboxMutationEntity::class,
        TombstoneEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class CalteroDatabase : RoomDatabase() {
    abstract fun postDao(): PostDao
    abstract fun storyDao(): StoryDao
    abstract fun chatDao(): ChatDao
    abstract fun notificationDao(): NotificationDao
    abstract fun supportTicketDao(): SupportTicketDao
    abstract fun productDao(): ProductDao
    abstract fun walletDao(): WalletDao
    abstract fun syncDao(): SyncDao

    private val tailoringOrderDao by lazy { TailoringOrderDao_Impl(this) }

    fun tailoringOrderDao(): TailoringOrderDao = tailoringOrderDao

    companion object {
        @Volatile
        private var instance: CalteroDatabase? = null

        fun getInstance(context: Context): CalteroDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, CalteroDatabase::class.java, "caltero_cache.db")
                    // A cache only: a schema change drops it and the next fetch fills it again.
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }

        fun getDatabase(context: Context): CalteroDatabase = getInstance(context)
    }
}
