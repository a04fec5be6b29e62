package com.caltero.app.sync

import android.content.Context
import android.util.Log
import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.CalteroDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Offline-First Migration Manager.
 * Runs a one-time migration that queues local Room offline orders and chat messages to the server outbox.
 */
class DataMigrationManager private constructor(context: Context) {

    private val appContext = context.applicationContext
    private val db = CalteroDatabase.getInstance(appContext)
    private val api = CalteroApiClient.getInstance(appContext)
    private val outbox = OutboxProcessor.getInstance(appContext)
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "DataMigrationManager"
        private const val PREFS_NAME = "caltero_migration_prefs"
        private const val KEY_MIGRATION_COMPLETED = "migration_completed"
        private const val KEY_STEP_ORDERS_MIGRATED = "step_orders_migrated"
        private const val KEY_STEP_MESSAGES_MIGRATED = "step_messages_migrated"

        @Volatile
        private var instance: DataMigrationManager? = null

        fun getInstance(context: Context): DataMigrationManager {
            return instance ?: synchronized(this) {
                // Holds the application context, so the singleton never keeps an Activity alive.
                instance ?: DataMigrationManager(context.applicationContext).also { instance = it }
            }
        }
    }

    sealed class MigrationResult {
        data class Success(val count: Int) : MigrationResult()
        data class Paused(val reason: String) : MigrationResult()
        object AlreadyCompleted : MigrationResult()
        data class Skipped(val reason: String) : MigrationResult()
    }

    /**
     * Queues local offline data for upload once the user is logged in.
     */
    suspend fun runMigrationIfNeeded(): MigrationResult = withContext(Dispatchers.IO) {
        // Checked before the completion flag, so a logged-out user gets Skipped even after
        // migration has finished, and nothing is read or queued.
        if (!api.isLoggedIn()) {
            return@withContext MigrationResult.Skipped("کاربر احراز هویت نشده است")
        }

        if (prefs.getBoolean(KEY_MIGRATION_COMPLETED, false)) {
            return@withContext MigrationResult.AlreadyCompleted
        }

        Log.i(TAG, "Starting one-time offline data migration to server...")
        var migratedCount = 0

        try {
            // Step 1: Migrate local offline tailoring orders
            if (!prefs.getBoolean(KEY_STEP_ORDERS_MIGRATED, false)) {
                // Orders are queued before messages, and each step sets its own flag only after
                // its loop finishes, so a failure resumes at the unfinished step instead of
                // re-queuing a completed one.
                val localOrders = db.tailoringOrderDao().getAllOrdersSync()
                for (order in localOrders) {
                    // Only rows with id zero or below are queued; positive ids are skipped.
                    if (order.id <= 0) { // Negative/zero IDs represent offline orders
                        val payload = JSONObject().apply {
                            put("title", order.title)
                            put("clothing_type", order.clothingType)
                            put("materials_provider", order.materialsProvider)
                            put("description", order.modelDescription)
                        }
                        outbox.enqueue("MIGRATE_OFFLINE_ORDER", "orders/", "POST", payload.toString())
                        migratedCount++
                    }
                }
                // If an enqueue throws partway through this loop, the flag stays unset and the
                // next run re-queues the orders already queued before the failure.
                prefs.edit().putBoolean(KEY_STEP_ORDERS_MIGRATED, true).apply()
                Log.d(TAG, "Step 1 completed: Local tailoring orders queued.")
            }

            // Step 2: Migrate local offline messages
            if (!prefs.getBoolean(KEY_STEP_MESSAGES_MIGRATED, false)) {
                val chatDao = db.chatDao()
                val rooms = chatDao.getAllChatRoomsSync()
                for (room in rooms) {
                    val messages = chatDao.getMessagesForRoomSync(room.id)
                    for (msg in messages) {
                        // Only migrate locally-sent messages (sender is 'me') with offline ID <= 0
                        if (msg.id <= 0 && msg.isMe) {
                            val payload = JSONObject().apply {
                                put("chat_room", room.id)
                                put("text", msg.text)
                            }
                            outbox.enqueue("MIGRATE_OFFLINE_MSG", "messages/", "POST", payload.toString())
                            migratedCount++
                        }
                    }
                }
                prefs.edit().putBoolean(KEY_STEP_MESSAGES_MIGRATED, true).apply()
                Log.d(TAG, "Step 2 completed: Local chat messages queued.")
            }

            // Reached only when both steps are flagged, so later calls return AlreadyCompleted
            // without touching the database.
            prefs.edit().putBoolean(KEY_MIGRATION_COMPLETED, true).apply()
            Log.i(TAG, "Offline data migration completed successfully with $migratedCount items.")
            return@withContext MigrationResult.Success(migratedCount)

        } catch (e: Exception) {
            Log.e(TAG, "Data migration paused due to error: ${e.message}", e)
            return@withContext MigrationResult.Paused(e.message ?: "خطای ناشناخته در مهاجرت")
        }
    }
}
