/*
 * Runs background sync with the server on one worker thread. Each pass first sends queued outbox
 * requests, then, if still signed in, pulls a delta of counts, wallet, notifications, dialogs and
 * orders into CalteroStorage. syncNow coalesces calls through the running and again flags, so
 * passes do not overlap and a call made during a pass schedules one more pass after it. Foreground
 * polling posts a runnable on the main looper, first after 4 seconds and then every 15 seconds,
 * until stopForegroundPolling clears the flag. The delta query is built from the highest ids and
 * timestamps already cached.
 */
package com.caltero.app.storage

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optLongSafe
import com.caltero.app.core.DialogDto
import com.caltero.app.core.NotificationDto
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object SyncQueue {
    /**
     * One thread, so queued passes run one after another in submission order.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * True from the moment syncNow claims it by compareAndSet until the pass's finally block.
     */
    private val running = AtomicBoolean(false)
    /**
     * Set by syncNow calls that arrive during a pass; read and cleared in the finally block to
     * start one follow-up pass.
     */
    private val again = AtomicBoolean(false)
    /**
     * Runnables posted here run on the main thread; they only call syncNow, which hands the
     * network work to the worker.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Volatile so a write from any thread is seen by refreshRunnable on the next tick.
     */
    @Volatile
    private var refreshWhileForegroundEnabled = false

    private val refreshRunnable = object : Runnable {
        override fun run() {
            // Checked on every tick, so a stop between posts ends the chain without reposting.
            if (!refreshWhileForegroundEnabled) return
            if (ApiClient.isAuthenticated()) {
                syncNow()
            }
            // Reposts even when signed out, so polling resumes by itself after sign-in.
            handler.postDelayed(this, 15000L)
        }
    }

    /**
     * The context is unused; only one sync is started here, and only when signed in.
     */
    fun init(@Suppress("UNUSED_PARAMETER") context: Context) {
        if (ApiClient.isAuthenticated()) {
            syncNow()
        }
    }

    /**
     * شروع پولینگ سبک وقتی اپ در پیش‌زمینه است. در پس‌زمینه متوقف شود.
     */
    fun startForegroundPolling() {
        // A second start while enabled is a no-op and leaves the existing schedule in place.
        if (refreshWhileForegroundEnabled) return
        refreshWhileForegroundEnabled = true
        // Removes any pending post before scheduling the first tick 4 seconds out.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 4000L)
    }

    fun stopForegroundPolling() {
        refreshWhileForegroundEnabled = false
        // Drops the pending post; the flag also stops a tick that is already running from
        // reposting.
        handler.removeCallbacks(refreshRunnable)
    }

    fun syncNow() {
        // Only one sync runs at a time. A call made while another sync is in flight runs one more
        // sync after it, so what was queued meanwhile (a chat message) goes out too.
        if (!running.compareAndSet(false, true)) {
            again.set(true)
            return
        }
        // The pass runs off the caller's thread; running stays true until finally.
        worker.execute {
            try {
                flushOutboxSync()
                if (ApiClient.isAuthenticated()) {
                    pullDeltaSync()
                }
            } finally {
                // Cleared before checking again, so the follow-up syncNow can claim running.
                running.set(false)
                if (again.getAndSet(false)) syncNow()
            }
        }
    }

    /** ارسال صف خروجی: ۴۰۰/۴۰۳/۴۰۴ آیتم خراب را حذف کرده و بقیه را ادامه می‌دهد؛ هر خطای دیگر ادامه را متوقف می‌کند. */
    private fun flushOutboxSync() {
        // Asks for a batch of 20 entries; each is handled in order and removed only through
        // removeOutboxItem.
        val batch = CalteroStorage.popOutboxBatch(20)
        for ((id, method, pathAndData) in batch) {
            val (path, jsonStr) = pathAndData
            // If signed out mid-flush, the loop stops and the remaining entries are kept.
            if (!ApiClient.isAuthenticated()) break
            val body = try {
                // A blank body is sent as an empty JSON object.
                if (jsonStr.isNotBlank()) JSONObject(jsonStr) else JSONObject()
            } catch (e: Throwable) {
                // An entry whose body cannot be parsed can never be sent, so it is dropped.
                CalteroStorage.removeOutboxItem(id)
                continue
            }
            val sent = ApiClient.executeJsonSync(method, path, body, true)
            if (sent.isSuccess) {
                CalteroStorage.removeOutboxItem(id)
                // The server's reply to a sent chat message is parsed and saved, so the cached
                // message matches the server's copy.
                if (path == "messages/") {
                    sent.getOrNull()?.let { obj ->
                        val dto = ApiClient.parseMessageDto(obj)
                        CalteroStorage.saveMessages(listOf(dto))
                    }
                }
            } else {
                // Null when the failure is not an HttpError, such as a network error, which falls
                // through to break.
                val code = (sent.exceptionOrNull() as? ApiClient.HttpError)?.code
                // For 400, 403 and 404 the item is dropped; any other error stops the flush and
                // keeps the item for retry.
                if (code == 400 || code == 403 || code == 404) {
                    CalteroStorage.removeOutboxItem(id)
                } else {
                    break
                }
            }
        }
    }

    /**
     * A request of the delta pull. None is sent once the session is gone (a sign-out while the
     * sync runs), as the flush stops; sent without a token, it would read as a session the server ended.
     */
    private fun request(method: String, path: String, body: JSONObject? = null): Result<JSONObject> =
        if (ApiClient.isAuthenticated()) ApiClient.executeJsonSync(method, path, body, true)
        else Result.failure(IllegalStateException("signed out"))

    /** حداکثر رکوردها و زمان‌های کلید برای query: پیام (id)، اعلان (id)، سفارش (updated_at). */
    private fun pullDeltaSync() {
        // Highest positive notification id, or 0 when the cache has none.
        val notifMax = CalteroStorage.notificationsCache.filter { it.id > 0 }.maxOfOrNull { it.id } ?: 0
        val msgMax = CalteroStorage.getMaxMessageId()
        // The largest non-blank updatedAt, compared as text, or an empty string when no order has
        // one.
        val orderMax = CalteroStorage.ordersCache
            .filter { it.updatedAt.isNotBlank() }
            .map { it.updatedAt }
            .maxOrNull()
            .orEmpty()
        val query = StringBuilder("sync/?notifications_after=$notifMax&messages_after=$msgMax")
        // orders_after is left out when no cached order has a timestamp.
        if (orderMax.isNotBlank()) {
            // Encoded because timestamps can hold characters such as '+' or ':'; a raw '+' in a
            // query reads as a space.
            val encoded = try {
                URLEncoder.encode(orderMax, "UTF-8")
            } catch (e: Throwable) {
                orderMax
            }
            query.append("&orders_after=$encoded")
        }
        val url = query.toString()
        // A failed or signed-out request ends the pull before anything in the cache changes.
        val json = request("GET", url).getOrNull() ?: return
        // Counts missing from the object are stored as 0.
        json.optJSONObject("counts")?.let { c ->
            CalteroStorage.serverUnreadNotificationsCount = c.optIntSafe("unread_notifications", 0)
            CalteroStorage.serverUnreadMessagesCount = c.optIntSafe("unread_messages", 0)
            CalteroStorage.serverUnreadOrdersCount = c.optIntSafe("unread_orders", 0)
        }
        // Wallet fields missing from the reply keep the previously cached values through the
        // defaults.
        json.optJSONObject("wallet")?.let { w ->
            val prev = CalteroStorage.walletSummaryCache
            CalteroStorage.saveWalletSummary(
                prev.copy(
                    balanceRial = w.optLongSafe("balance", prev.balanceRial),
                    totalInRial = w.optLongSafe("total_in", prev.totalInRial),
                    totalOutRial = w.optLongSafe("total_out", prev.totalOutRial),
                )
            )
        }
        json.optJSONObject("notifications")?.optJSONArray("items")?.let { arr ->
            if (arr.length() > 0) {
                val list = mutableListOf<NotificationDto>()
                for (i in 0 until arr.length()) {
                    list.add(ApiClient.parseNotificationDto(arr.getJSONObject(i)))
                }
                CalteroStorage.saveNotifications(list)
            }
        }
        json.optJSONArray("chat_rooms")?.let { arr ->
            val list = mutableListOf<DialogDto>()
            for (i in 0 until arr.length()) {
                list.add(ApiClient.parseDialogDto(arr.getJSONObject(i)))
            }
            if (list.isNotEmpty()) CalteroStorage.saveDialogs(list)
        }
        val orders = json.optJSONArray("orders")
        // && binds tighter than ||, so both tabs are refetched when the delta lists any order, or
        // when the order cache is empty.
        if (orders != null && orders.length() > 0 || CalteroStorage.ordersCache.isEmpty()) {
            refreshWorkbenchOrdersSync("orders")
            refreshWorkbenchOrdersSync("tailoring")
        }
        val storeOrders = json.optJSONArray("store_orders")
        // Same rule as for orders: refetch when the delta lists store orders or the cache is
        // empty.
        if (storeOrders != null && storeOrders.length() > 0 || CalteroStorage.storeOrdersCache.isEmpty()) {
            refreshStoreOrdersSync()
        }
        // The heartbeat's result is ignored.
        request("POST", "users/heartbeat/", JSONObject())
    }

    /**
     * دریافت سفارش‌های یک تب workbench و ذخیرهٔ آن‌ها در کش.
     */
    private fun refreshWorkbenchOrdersSync(tab: String) {
        // A failed request or a reply without results leaves the cached orders untouched.
        val json = request("GET", "workbench/?tab=$tab").getOrNull() ?: return
        val arr = json.optJSONArray("results") ?: return
        val u = ApiClient.currentUsername
        val list = (0 until arr.length()).map { i ->
            ApiClient.parseOrderDto(arr.getJSONObject(i), u)
        }
        // An empty tab is not saved, so existing cached orders stay.
        if (list.isNotEmpty()) CalteroStorage.saveOrders(list)
    }

    /**
     * همگام‌سازی سفارش‌های فروشگاه (مشتری و فروشنده).
     */
    private fun refreshStoreOrdersSync() {
        // Customer-side orders are saved with replaceRole customer; the seller query below sets
        // role to seller on each order before saving.
        request("GET", "workbench/?tab=shop").getOrNull()?.let { json ->
            json.optJSONArray("results")?.let { arr ->
                val list = (0 until arr.length()).map { i -> ApiClient.parseStoreOrderDto(arr.getJSONObject(i)) }
                CalteroStorage.saveStoreOrders(list, replaceRole = "customer")
            }
        }
        request("GET", "workbench/?tab=shop&as=seller").getOrNull()?.let { json ->
            json.optJSONArray("results")?.let { arr ->
                val list = (0 until arr.length()).map { i ->
                    ApiClient.parseStoreOrderDto(arr.getJSONObject(i)).copy(role = "seller")
                }
                CalteroStorage.saveStoreOrders(list, replaceRole = "seller")
            }
        }
    }

}
