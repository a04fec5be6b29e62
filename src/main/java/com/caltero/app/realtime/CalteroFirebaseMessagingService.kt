package com.caltero.app.realtime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.caltero.app.CalteroApiClient
import com.caltero.app.R

class CalteroFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val PUSH_PREFS = "caltero_push"
        private const val KEY_FCM_TOKEN = "fcm_token"

        const val CHANNEL_CHAT = "caltero_chat"
        const val CHANNEL_ORDERS = "caltero_orders"
        const val CHANNEL_PAYMENTS = "caltero_payments"
        const val CHANNEL_SYSTEM = "caltero_system"
        const val CHANNEL_SOCIAL = "caltero_social"

        /** The manifest's activity for ui.MainActivity: the launcher, its subclass in the app package. */
        private const val MAIN_ACTIVITY = "com.caltero.app.MainActivity"

        /**
         * Returns null when no token is stored or the stored token is blank.
         */
        fun cachedToken(context: Context): String? =
            context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE)
                .getString(KEY_FCM_TOKEN, null)
                ?.takeIf { it.isNotBlank() }

        private fun storeToken(context: Context, token: String) {
            context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_FCM_TOKEN, token)
                .apply()
        }

        fun createNotificationChannels(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channels = listOf(
                NotificationChannel(
                    CHANNEL_CHAT,
                    "پیام\u200Cهای چت",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "اعلان\u200Cهای پیام\u200Cهای چت و پیام\u200Cرسانی"
                    enableVibration(true)
                    setSound(getDefaultSoundUri(context), null)
                },
                NotificationChannel(
                    CHANNEL_ORDERS,
                    "بروزرسانی سفارش\u200Cها",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "اعلان\u200Cهای تغییر وضعیت سفارش\u200Cهای دوخت و خرید"
                    enableVibration(true)
                },
                NotificationChannel(
                    CHANNEL_PAYMENTS,
                    "پرداخت\u200Cها",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "اعلان\u200Cهای نتیجه پرداخت و تراکنش\u200Cهای مالی"
                    enableVibration(true)
                },
                NotificationChannel(
                    CHANNEL_SYSTEM,
                    "اعلان\u200Cهای سیستمی",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = "اعلان\u200Cهای عمومی و سیستمی اپلیکیشن"
                },
                NotificationChannel(
                    CHANNEL_SOCIAL,
                    "تعاملات اجتماعی",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = "لایک، کامنت، فالو، منشن و..."
                }
            )

            // Existing channels are left as they are, so changes to name, importance, sound or
            // vibration here do not reach users who already have the channel.
            channels.forEach { channel ->
                if (manager.getNotificationChannel(channel.id) == null) {
                    manager.createNotificationChannel(channel)
                }
            }
        }

        private fun getDefaultSoundUri(context: Context): android.net.Uri {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
    }

    /**
     * The token is stored locally before it is sent, so cachedToken still returns it if
     * registration fails.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        storeToken(this, token)
        sendTokenToServer(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data
        // Data messages are routed by their "type" key; with no data, only the notification
        // payload below can produce output.
        if (data.isNotEmpty()) {
            handleDataMessage(data)
        }

        val notification = remoteMessage.notification
        // A notification payload is shown only when there is no data; if both are present,
        // handleDataMessage has already posted the notification and this check prevents a second
        // one.
        if (notification != null && remoteMessage.data.isEmpty()) {
            showNotification(
                title = notification.title ?: "نژوا",
                body = notification.body ?: "",
                data = remoteMessage.data
            )
        }
    }

    private fun handleDataMessage(data: Map<String, String>) {
        // A missing type falls through to the general branch, which reads "title", "body" and
        // "deep_link" from the data.
        val type = data["type"] ?: "general"

        when (type) {
            "chat_message" -> {
                val roomId = data["chat_room_id"]?.toIntOrNull() ?: 0
                showChatNotification(
                    roomId = roomId,
                    senderName = data["sender_name"] ?: "کاربر",
                    message = data["message"] ?: "پیام جدید",
                    data = data
                )
            }
            "order_update" -> {
                // A missing or unparsable order id becomes 0, which opens orders/0 and uses the
                // 10000 slot.
                val orderId = data["order_id"]?.toIntOrNull() ?: 0
                showOrderNotification(
                    orderId = orderId,
                    status = data["status"] ?: "",
                    data = data
                )
            }
            "payment" -> {
                // Only the text "true", in any letter case, counts as success; a missing or other
                // value shows the failure notification.
                val success = data["success"]?.toBoolean() ?: false
                showPaymentNotification(
                    success = success,
                    data = data
                )
            }
            "social" -> {
                val action = data["action"] ?: ""
                showSocialNotification(
                    action = action,
                    data = data
                )
            }
            else -> {
                showNotification(
                    title = data["title"] ?: "نژوا",
                    body = data["body"] ?: "",
                    data = data
                )
            }
        }
    }

    private fun showChatNotification(
        roomId: Int,
        senderName: String,
        message: String,
        data: Map<String, String>
    ) {
        val context = this
        val intent = Intent().setClassName(context, MAIN_ACTIVITY).apply {
            action = Intent.ACTION_VIEW
            putExtra("deep_link", "caltero://messages/$roomId")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The room id serves as request code and notification id, so each room keeps one
        // notification and one PendingIntent, and a new message in the same room replaces the old
        // one. A missing or non-numeric room id becomes 0, and all such messages share that slot.
        val pendingIntent = PendingIntent.getActivity(
            context, roomId, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_CHAT)
            .setSmallIcon(R.drawable.ic_chat_bubble)
            .setContentTitle(senderName)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(getNotificationSound())
            .setVibrate(longArrayOf(0, 100, 200, 300))
            .build()

        NotificationManagerCompat.from(context).notify(roomId, notification)
    }

    private fun showOrderNotification(
        orderId: Int,
        status: String,
        data: Map<String, String>
    ) {
        val context = this
        val intent = Intent().setClassName(context, MAIN_ACTIVITY).apply {
            action = Intent.ACTION_VIEW
            putExtra("deep_link", "caltero://orders/$orderId")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Order notifications use 10000 + orderId as request code and id, keeping them apart from
        // chat room ids below 10000; order 42 gets 10042. A chat room id of 10042 or higher would
        // collide with it.
        val pendingIntent = PendingIntent.getActivity(
            context, 10000 + orderId, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val (title, body) = getOrderNotificationContent(status)

        val notification = NotificationCompat.Builder(context, CHANNEL_ORDERS)
            .setSmallIcon(R.drawable.ic_box)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(getNotificationSound())
            .build()

        NotificationManagerCompat.from(context).notify(10000 + orderId, notification)
    }

    private fun showPaymentNotification(success: Boolean, data: Map<String, String>) {
        val context = this
        val intent = Intent().setClassName(context, MAIN_ACTIVITY).apply {
            action = Intent.ACTION_VIEW
            putExtra("deep_link", "caltero://wallet")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // All payment notifications share 20000 for both request code and notification id, so only
        // the latest payment result is shown and its PendingIntent is updated in place.
        val pendingIntent = PendingIntent.getActivity(
            context, 20000, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_PAYMENTS)
            .setSmallIcon(if (success) R.drawable.ic_check_circle else R.drawable.ic_cancel)
            .setContentTitle(if (success) "پرداخت موفق" else "پرداخت ناموفق")
            .setContentText(
                if (success) "پرداخت شما با موفقیت انجام شد"
                else "پرداخت شما ناموفق بود، لطفاً مجدداً تلاش کنید"
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(getNotificationSound())
            .build()

        NotificationManagerCompat.from(context).notify(20000, notification)
    }

    private fun showSocialNotification(action: String, data: Map<String, String>) {
        val (title, body) = when (action) {
            "like" -> "لایک جدید" to "${data["username"]} پست شما را لایک کرد"
            "comment" -> "کامنت جدید" to "${data["username"]} روی پست شما کامنت گذاشت"
            "follow" -> "دنبال\u200Cکننده جدید" to "${data["username"]} شما را دنبال کرد"
            "mention" -> "منشن" to "${data["username"]} شما را منشن کرد"
            else -> "اعلان نژوا" to (data["body"] ?: "")
        }

        val context = this
        // No content intent is set here, so tapping only dismisses the notification.
        val notification = NotificationCompat.Builder(context, CHANNEL_SOCIAL)
            .setSmallIcon(R.drawable.ic_bell_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setAutoCancel(true)
            .setSound(getNotificationSound())
            .setVibrate(longArrayOf(0, 200, 100, 200))
            .build()

        // The id comes from the action string, so all likes share one slot and a new like replaces
        // the previous like notification, while likes, comments, follows and mentions each keep
        // their own slot. Unknown actions, including an empty one, share the slot of their own
        // string's hash.
        NotificationManagerCompat.from(context).notify(action.hashCode(), notification)
    }

    private fun showNotification(
        title: String,
        body: String,
        data: Map<String, String>
    ) {
        val context = this
        val intent = Intent().setClassName(context, MAIN_ACTIVITY).apply {
            action = Intent.ACTION_VIEW
            // The deep link is added only when the data provides one; otherwise MainActivity opens
            // with no link extra.
            data["deep_link"]?.let { putExtra("deep_link", it) }
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The request code is the current time in milliseconds cut to 32 bits, so each general
        // notification gets its own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite an
        // earlier notification's deep link.
        val pendingIntent = PendingIntent.getActivity(
            context, System.currentTimeMillis().toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_SYSTEM)
            .setSmallIcon(R.drawable.ic_bell_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(getNotificationSound())
            .setVibrate(longArrayOf(0, 200, 100, 200))
            .build()

        // The id is also derived from the clock, so general notifications stack instead of
        // replacing each other; two posted in the same millisecond share an id and the later one
        // replaces the first.
        NotificationManagerCompat.from(context)
            .notify(System.currentTimeMillis().toInt(), notification)
    }

    private fun getOrderNotificationContent(status: String): Pair<String, String> {
        // Unknown or empty statuses fall back to a generic "order updated" title and body.
        return when (status) {
            "accepted" -> "سفارش پذیرفته شد" to "خیاط سفارش شما را پذیرفت"
            "payment_required" -> "پرداخت امانی" to "برای تکمیل سفارش، وجه امانی را پرداخت کنید"
            "work_started" -> "شروع دوخت" to "خیاط روی سفارش شما کار را آغاز کرد"
            "progress" -> "گزارش پیشرفت" to "خیاط گزارش پیشرفت جدید ثبت کرد"
            "revision_requested" -> "درخواست بازکاری" to "مشتری درخواست بازکاری داده است"
            "ready_to_ship" -> "آماده ارسال" to "سفارش شما برای ارسال آماده است"
            "shipped" -> "مرسوله ارسال شد" to "سفارش شما با کد رهگیری ارسال شد"
            "delivered" -> "تحویل داده شد" to "مرسوله به دست شما تحویل داده شد"
            "confirmed" -> "تایید تحویل" to "شما تحویل را تایید کردید، وجه به خیاط واریز شد"
            "offer_sent" -> "پیشنهاد جدید" to "خیاط پیشنهاد قیمت جدیدی داد"
            "disputed" -> "حل اختلاف" to "پرونده به هیئت حل اختلاف ارجاع شد"
            else -> "بروزرسانی سفارش" to "وضعیت سفارش شما تغییر کرد"
        }
    }

    private fun getNotificationSound(): android.net.Uri {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }

    private fun sendTokenToServer(token: String) {
        CalteroApiClient.getInstance(this).registerPushToken(token)
    }
}
