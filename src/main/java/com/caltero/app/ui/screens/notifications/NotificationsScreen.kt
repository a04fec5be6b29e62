package com.caltero.app.ui.screens.notifications

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltero.app.CalteroApiClient
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.NotificationDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.NotificationCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.auth.PhoneLoginScreen
import com.caltero.app.ui.screens.chat.OrderChatScreen
import com.caltero.app.ui.screens.home.PostDetailScreen
import com.caltero.app.ui.screens.profile.UserProfileScreen
import com.caltero.app.ui.screens.workspace.CustomerOrderDetailScreen
import com.caltero.app.ui.screens.workspace.TailorOrderManageScreen
import org.json.JSONObject

/**
 * اعلانات: the notifications tab. Cached notifications first, then the server's list; a tap marks
 * one read and opens what it points at, the header pill marks all read.
 */
class NotificationsScreen : BaseFragment() {

    init { isSwipeBackEnabled = false }

    private val items = mutableListOf<NotificationDto>()
    private var recyclerView: RecyclerView? = null
    private var emptyTv: TextView? = null
    private val storageObserver: () -> Unit = { reloadFromStorage() }

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        val signedIn = ApiClient.isAuthenticated()
        root.addView(AtomicHeaderBar(
            context,
            title = "اعلانات",
            subtitle = if (signedIn) "سفارش‌ها، پیام‌ها و فعالیت‌های حساب شما" else "ورود به حساب کاربری",
            leftActionText = if (signedIn) "خواندن همه" else "",
            onAction = { if (ApiClient.isAuthenticated()) CalteroStorage.markAllNotificationsRead() }
        ))

        // Signed out there is nothing to list (the request would end the session): a sign-in prompt.
        if (!signedIn) {
            val prompt = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(60f), AndroidUtilities.dp(24f), AndroidUtilities.dp(24f))
            }
            prompt.addView(TextView(context).apply {
                text = "برای دریافت اعلان سفارش‌ها، پیام‌ها و پیشنهادها وارد حساب نژوا شوید."
                typeface = AndroidUtilities.fontMedium
                textSize = 14.5f
                setTextColor(Theme.colorTextSecondary)
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, AndroidUtilities.dp(20f))
            })
            prompt.addView(PillActionButton(context, "ورود با شماره موبایل", PillActionButton.Style.GRADIENT) {
                presentFragment(PhoneLoginScreen())
            }, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))
            root.addView(prompt, LinearLayout.LayoutParams(-1, 0, 1f))
            return root
        }

        val frame = FrameLayout(context)
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            setPadding(0, AndroidUtilities.dp(4f), 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(92f))
            clipToPadding = false
            adapter = NotificationsAdapter()
        }
        frame.addView(recyclerView, FrameLayout.LayoutParams(-1, -1))
        emptyTv = TextView(context).apply {
            text = "اعلان تازه‌ای ندارید."
            typeface = AndroidUtilities.fontRegular
            textSize = 14f
            setTextColor(Theme.colorTextMuted)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        frame.addView(emptyTv, FrameLayout.LayoutParams(-1, -1))
        root.addView(frame, LinearLayout.LayoutParams(-1, 0, 1f))

        CalteroStorage.addObserver(storageObserver)
        reloadFromStorage()
        return root
    }

    override fun onResume() {
        super.onResume()
        if (ApiClient.isAuthenticated()) fetchFromServer()
    }

    private fun fetchFromServer() {
        ApiClient.fetchNotifications { result ->
            val arr = result.getOrNull()?.optJSONArray("results") ?: return@fetchNotifications
            CalteroStorage.saveNotifications((0 until arr.length()).map { ApiClient.parseNotificationDto(arr.getJSONObject(it)) }, replace = true)
        }
    }

    private fun reloadFromStorage() {
        items.clear()
        items.addAll(CalteroStorage.notificationsCache)
        recyclerView?.adapter?.notifyDataSetChanged()
        emptyTv?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun open(item: NotificationDto) {
        if (!item.isRead) {
            CalteroStorage.saveNotifications(listOf(item.copy(isRead = true)))
            CalteroApiClient.getInstance(fragmentView!!.context).markNotificationRead(item.id, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {}
                override fun onError(error: String) {}
            })
        }
        when {
            item.targetRoomId > 0 -> presentFragment(OrderChatScreen(item.targetRoomId))
            item.targetOrderId > 0 ->
                if (CalteroStorage.getOrderById(item.targetOrderId)?.role == "tailor") presentFragment(TailorOrderManageScreen(item.targetOrderId))
                else presentFragment(CustomerOrderDetailScreen(item.targetOrderId))
            item.postId > 0 -> presentFragment(PostDetailScreen(item.postId))
            item.senderUsername.isNotBlank() -> presentFragment(UserProfileScreen(item.senderUsername))
        }
    }

    override fun onFragmentDestroy() {
        CalteroStorage.removeObserver(storageObserver)
        super.onFragmentDestroy()
    }

    private inner class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.VH>() {
        inner class VH(val cell: NotificationCell) : RecyclerView.ViewHolder(cell)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(NotificationCell(parent.context))
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.cell.bind(item)
            holder.cell.setOnClickListener { open(item) }
        }
    }
}
