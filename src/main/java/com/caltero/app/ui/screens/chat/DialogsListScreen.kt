/*
 * Shows the signed-in user's chat dialogs in a right-to-left list, or a login prompt when
 * ApiClient reports no authentication. The list is fed only from CalteroStorage.dialogsCache: a
 * server fetch writes its parsed results into storage, and the registered storage observer then
 * copies the cache into the local list and redraws the adapter. The observer is added in
 * createView and removed in onFragmentDestroy. Fetches are throttled to one per five seconds
 * unless forced.
 */
package com.caltero.app.ui.screens.chat

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.DialogDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.DialogCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.auth.PhoneLoginScreen
import com.caltero.app.ui.screens.profile.UserProfileScreen

/**
 * لیست گفتگوها
 */
class DialogsListScreen : BaseFragment() {

    init { isSwipeBackEnabled = false }

    /**
     * Working copy of the cache that the adapter reads; it is only rebuilt as a whole in
     * reloadFromStorageOnly, never edited item by item.
     */
    private val dialogs = mutableListOf<DialogDto>()
    private var recyclerView: RecyclerView? = null
    private var emptyTv: TextView? = null
    /**
     * Start time of the last fetch in epoch milliseconds; the initial 0 lets the first unforced
     * call pass the throttle.
     */
    private var lastFetchMs: Long = 0L

    /**
     * Kept in a field so the same function instance given to addObserver is the one passed to
     * removeObserver.
     */
    private val storageObserver: () -> Unit = { reloadFromStorageOnly() }

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = android.view.View.LAYOUT_DIRECTION_RTL
        }

        // Subtitle, action label and action handler each check authentication on their own; when
        // signed out the label is empty and a tap does nothing.
        val bar = AtomicHeaderBar(
            context,
            title = "پیام ها",
            subtitle = if (ApiClient.isAuthenticated()) "گفتگوهای فعال با خیاطان و مشتریان" else "ورود به حساب کاربری",
            leftActionText = if (ApiClient.isAuthenticated()) "گفتگوی جدید +" else "",
            onBack = { },
            onAction = { if (ApiClient.isAuthenticated()) showStartNewChatSheet(context) }
        )
        root.addView(bar)

        // The signed-out branch returns early, so no list, empty view, observer or fetch is
        // created; recyclerView and emptyTv stay null and later null-safe calls on them do
        // nothing.
        if (!ApiClient.isAuthenticated()) {
            val loginContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(60f), AndroidUtilities.dp(24f), AndroidUtilities.dp(24f))
            }
            val tvExp = TextView(context).apply {
                text = "برای گفتگو با خیاطان، ارسال فایل و پیگیری سفارش‌ها وارد حساب نژوا شوید."
                typeface = AndroidUtilities.fontMedium
                textSize = 14.5f
                setTextColor(Theme.colorTextSecondary)
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, AndroidUtilities.dp(20f))
            }
            loginContainer.addView(tvExp)

            val btnLogin = PillActionButton(context, "ورود با شماره موبایل", PillActionButton.Style.GRADIENT) {
                presentFragment(PhoneLoginScreen())
            }
            loginContainer.addView(btnLogin, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))

            root.addView(loginContainer, LinearLayout.LayoutParams(-1, 0, 1f))
            return root
        }

        val contentFrame = FrameLayout(context)
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // The bottom padding clears the navigation bar plus 92dp, and clipToPadding = false
            // lets rows scroll into that padding instead of being cut off at it.
            setPadding(0, AndroidUtilities.dp(4f), 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(92f))
            clipToPadding = false
            adapter = DialogsAdapter()
        }
        contentFrame.addView(recyclerView, FrameLayout.LayoutParams(-1, -1))

        emptyTv = TextView(context).apply {
            text = "هنوز گفتگویی ندارید.\nروی «گفتگوی جدید +» بزنید یا از پروفایل خیاط پیام بدهید."
            typeface = AndroidUtilities.fontRegular
            textSize = 14f
            setTextColor(Theme.colorTextMuted)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        // Overlays the list in the same frame; reloadFromStorageOnly shows it only when the list
        // is empty.
        contentFrame.addView(emptyTv, FrameLayout.LayoutParams(-1, -1))

        root.addView(contentFrame, LinearLayout.LayoutParams(-1, 0, 1f))

        // Registered before the first load so that any cache change reported after this point
        // redraws the list.
        CalteroStorage.addObserver(storageObserver)
        
        // Show cached dialogs first, then refresh them from the server
        reloadFromStorageOnly()
        // Forced, so it ignores the throttle but still sets lastFetchMs; an onResume 2000 ms later
        // sees 2000 < 5000 and skips its fetch.
        fetchDialogsIfNeeded(force = true)

        return root
    }

    override fun onResume() {
        super.onResume()
        if (ApiClient.isAuthenticated()) {
            fetchDialogsIfNeeded(force = false)
        }
    }

    /**
     * Clears before copying so repeated observer calls never duplicate rows.
     */
    private fun reloadFromStorageOnly() {
        dialogs.clear()
        dialogs.addAll(CalteroStorage.dialogsCache)
        recyclerView?.adapter?.notifyDataSetChanged()
        emptyTv?.visibility = if (dialogs.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun fetchDialogsIfNeeded(force: Boolean) {
        val now = System.currentTimeMillis()
        // Example: with lastFetchMs = 10000, a call at 13000 returns because 3000 < 5000, while a
        // call at 15000 fetches. The time is stored before the request, so a failed request also
        // counts.
        if (!force && now - lastFetchMs < 5000L) return
        lastFetchMs = now

        // On failure getOrNull gives null and nothing changes; without a results array storage is
        // left alone; otherwise the parsed list replaces the cache, even when it is empty, and the
        // UI updates only through the storage observer.
        ApiClient.fetchChatFull { result ->
            result.getOrNull()?.let { res ->
                val arr = res.optJSONArray("results")
                if (arr != null) {
                    val parsed = (0 until arr.length()).map { ApiClient.parseDialogDto(arr.getJSONObject(it)) }
                    CalteroStorage.saveDialogs(parsed, replace = true)
                }
            }
        }
    }

    private fun showStartNewChatSheet(context: Context) {
        presentFragment(StartNewChatScreen())
    }

    override fun onFragmentDestroy() {
        // Unregistered before the base teardown so storage no longer calls back into this screen.
        CalteroStorage.removeObserver(storageObserver)
        super.onFragmentDestroy()
    }

    inner class DialogsAdapter : RecyclerView.Adapter<DialogsAdapter.VH>() {
        inner class VH(val cell: DialogCell) : RecyclerView.ViewHolder(cell)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val ctx = parent.context
            val cell = DialogCell(ctx)
            return VH(cell)
        }

        override fun getItemCount(): Int = dialogs.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val dto = dialogs[position]
            holder.cell.bind(dto)
            // Listeners are reset on every bind so they capture the dto of the current position,
            // not of a recycled row.
            holder.cell.setOnClickListener {
                CalteroStorage.markDialogRead(dto.roomId)
                presentFragment(OrderChatScreen(dto.roomId))
            }
            holder.cell.setOnLongClickListener {
                val options = listOf(
                    BottomSheet.SheetItem("مشاهده پروفایل @${dto.otherUsername}"),
                    BottomSheet.SheetItem("حذف گفتگو برای من", isDestructive = true),
                    BottomSheet.SheetItem("حذف گفتگو برای هر دو طرف", isDestructive = true)
                )
                // Sheet indices follow the options list: 0 opens the profile, 1 deletes for this
                // user only, 2 deletes for both sides; each delete's callback removes the room
                // from local storage.
                BottomSheet(
                    holder.cell.context,
                    dto.otherFullName,
                    options
                ) { idx ->
                    when (idx) {
                        0 -> presentFragment(UserProfileScreen(dto.otherUsername))
                        1 -> ApiClient.deleteChatRoom(dto.roomId, forBoth = false) { CalteroStorage.removeDialogLocal(dto.roomId) }
                        2 -> ApiClient.deleteChatRoom(dto.roomId, forBoth = true) { CalteroStorage.removeDialogLocal(dto.roomId) }
                    }
                }.show()
                // Returning true consumes the long press so the click listener does not also fire.
                true
            }
        }
    }
}
