package com.caltero.app

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Local notifications of the app: the channels, the sync service's ongoing notification, and the
 * chat, order and follow notifications raised by the sync poll and the chat socket. The channel ids
 * are the push service's, so a push and a polled event land in the same channel. Taps open the
 * caltero:// deep link of the message room or order.
 */
class CalteroNotificationHelper(context: Context) {
    private val context = context.applicationContext
    private val manager = NotificationManagerCompat.from(this.context)

    companion object {
        const val CHANNEL_CHAT = "caltero_chat"
        const val CHANNEL_ORDERS = "caltero_orders"
        const val CHANNEL_SOCIAL = "caltero_social"
        const val CHANNEL_SYNC = "caltero_sync"
    }

    fun createChannels() {
        listOf(
            channel(CHANNEL_CHAT, R.string.notif_channel_chat, NotificationManagerCompat.IMPORTANCE_HIGH),
            channel(CHANNEL_ORDERS, R.string.notif_channel_orders, NotificationManagerCompat.IMPORTANCE_HIGH),
            channel(CHANNEL_SOCIAL, R.string.notif_channel_social, NotificationManagerCompat.IMPORTANCE_DEFAULT),
            channel(CHANNEL_SYNC, R.string.notif_channel_sync, NotificationManagerCompat.IMPORTANCE_LOW),
        ).forEach { manager.createNotificationChannel(it) }
    }

    private fun channel(id: String, name: Int, importance: Int) =
        NotificationChannelCompat.Builder(id, importance).setName(context.getString(name)).build()

    fun buildSyncServiceNotification(): Notification =
        NotificationCompat.Builder(context, CHANNEL_SYNC)
            .setSmallIcon(R.drawable.ic_sync_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.notif_sync_text))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()

    /** One notification per room: a newer message in the same room replaces it. */
    fun notifyChatMessage(sender: String, text: String, roomId: Int) {
        show(roomId, NotificationCompat.Builder(context, CHANNEL_CHAT)
            .setSmallIcon(R.drawable.ic_chat_bubble)
            .setContentTitle(sender)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentIntent(deepLink("caltero://messages/$roomId", roomId)))
    }

    fun notifyNewOrder(body: String, orderId: Int, sender: String) {
        show(10000 + orderId, orderBuilder(context.getString(R.string.notif_new_order_title, sender), body, orderId))
    }

    fun notifyOrderStage(code: String, body: String, orderId: Int) {
        show(10000 + orderId, orderBuilder(context.getString(R.string.notif_order_stage_title, code), body, orderId))
    }

    fun notifyFollow(sender: String) {
        show("follow".hashCode(), NotificationCompat.Builder(context, CHANNEL_SOCIAL)
            .setSmallIcon(R.drawable.ic_bell_notification)
            .setContentTitle(context.getString(R.string.notif_follow_title))
            .setContentText(context.getString(R.string.notif_follow_text, sender))
            .setCategory(NotificationCompat.CATEGORY_SOCIAL))
    }

    private fun orderBuilder(title: String, body: String, orderId: Int) =
        NotificationCompat.Builder(context, CHANNEL_ORDERS)
            .setSmallIcon(R.drawable.ic_box)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setContentIntent(deepLink("caltero://orders/$orderId", 10000 + orderId))

    private fun deepLink(link: String, requestCode: Int): PendingIntent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return PendingIntent.getActivity(context, requestCode, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    // Without the POST_NOTIFICATIONS grant (Android 13+) the system drops the notification.
    @SuppressLint("MissingPermission")
    private fun show(id: Int, builder: NotificationCompat.Builder) {
        manager.notify(id, builder.setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true).build())
    }
}
