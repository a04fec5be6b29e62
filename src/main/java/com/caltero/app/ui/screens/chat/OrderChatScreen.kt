package com.caltero.app.ui.screens.chat

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ChatMessageDto
import com.caltero.app.core.DialogDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.storage.SyncQueue
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.ChatMessageCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.VoiceWaveformView
import com.caltero.app.ui.screens.workspace.OrderEscrowInvoiceScreen
import org.json.JSONObject

/**
 * گفتگوی یک اتاق: پیام‌ها از کش و سرور، ارسال متن (صف خروجی) و رسانه، پخش پیام صوتی، ویرایش و
 * حذف پیام‌های خود، علامت خوانده‌شدن، کارت سفارش امانی و رسانه‌های گفتگو.
 */
class OrderChatScreen(private val roomId: Int) : BaseFragment() {

    private val messages = mutableListOf<ChatMessageDto>()
    private var recycler: RecyclerView? = null
    private lateinit var input: AtomicInputBox
    private lateinit var sendButton: PillActionButton
    private lateinit var voiceBar: VoiceWaveformView
    private var resumed = false
    private var editingId = 0
    private var playingId = 0
    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())

    private var roomSeen: DialogDto? = null
    private val storageObserver: () -> Unit = {
        reloadFromStorage()
        // A message the peer sends while the chat is open reaches the room through the sync poll as
        // an unread count; the room's latest page is then loaded, as a live event would.
        val room = dialog
        if (resumed && room != roomSeen && (room?.unreadCount ?: 0) > 0) fetchMessages()
        roomSeen = room
    }
    private val wsListener: (JSONObject) -> Unit = { event ->
        if (event.optInt("chat_room", event.optInt("chat_room_id")) == roomId) AndroidUtilities.runOnUIThread { fetchMessages() }
    }
    private val progressTick = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (p.duration > 0) voiceBar.progress = p.currentPosition / p.duration.toFloat()
            handler.postDelayed(this, 200L)
        }
    }

    private val dialog get() = CalteroStorage.dialogsCache.find { it.roomId == roomId }
    private val peerName get() = dialog?.let { it.otherFullName.ifBlank { it.otherUsername } } ?: "گفتگو"

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        val d = dialog
        val status = when {
            d == null -> ""
            d.isOnline -> "آنلاین"
            else -> d.lastSeenLabel.ifBlank { "@${d.otherUsername}" }
        }
        root.addView(AtomicHeaderBar(
            context, peerName, status, "رسانه‌ها",
            onBack = { finishFragment() },
            onAction = { presentFragment(SharedMediaScreen(peerName, roomId)) },
        ))

        recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
            adapter = MessagesAdapter()
            setPadding(0, AndroidUtilities.dp(6f), 0, AndroidUtilities.dp(6f))
            clipToPadding = false
        }
        root.addView(recycler, LinearLayout.LayoutParams(-1, 0, 1f))

        voiceBar = VoiceWaveformView(context).apply {
            visibility = View.GONE
            setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        }
        root.addView(voiceBar, LinearLayout.LayoutParams(-1, -2).apply {
            leftMargin = AndroidUtilities.dp(16f); rightMargin = AndroidUtilities.dp(16f)
        })

        val composer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Theme.colorSurface)
            setPadding(AndroidUtilities.dp(10f), AndroidUtilities.dp(8f), AndroidUtilities.dp(10f), AndroidUtilities.dp(10f) + AndroidUtilities.navigationBarHeight)
        }
        composer.addView(PillActionButton(context, "", PillActionButton.Style.SURFACE, showPlus = true) { pickAndSendMedia(context) },
            LinearLayout.LayoutParams(AndroidUtilities.dp(52f), AndroidUtilities.dp(44f)))
        input = AtomicInputBox(context, "پیام خود را بنویسید...")
        composer.addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
            leftMargin = AndroidUtilities.dp(8f); rightMargin = AndroidUtilities.dp(8f)
        })
        sendButton = PillActionButton(context, "ارسال", PillActionButton.Style.ACCENT) { send(context) }
        composer.addView(sendButton, LinearLayout.LayoutParams(AndroidUtilities.dp(80f), AndroidUtilities.dp(44f)))
        root.addView(composer)

        CalteroStorage.addObserver(storageObserver)
        ApiClient.addWsListener(wsListener)
        reloadFromStorage()
        return root
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        fetchMessages()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        stopVoice()
    }

    override fun onFragmentDestroy() {
        stopVoice()
        CalteroStorage.removeObserver(storageObserver)
        ApiClient.removeWsListener(wsListener)
        super.onFragmentDestroy()
    }

    private fun reloadFromStorage() {
        val rv = recycler ?: return
        messages.clear()
        // Messages the server has not yet confirmed (negative ids) stay below the confirmed ones,
        // oldest first.
        messages.addAll(CalteroStorage.getMessagesForRoom(roomId).sortedBy { if (it.id > 0) it.id.toLong() else Int.MAX_VALUE.toLong() - it.id })
        rv.adapter?.notifyDataSetChanged()
        if (messages.isNotEmpty()) rv.scrollToPosition(messages.size - 1)
    }

    /** The latest page from the server; incoming messages are marked delivered, and read while the chat is on screen. */
    private fun fetchMessages() {
        ApiClient.fetchMessages(roomId) { result ->
            val arr = result.getOrNull()?.optJSONArray("results") ?: return@fetchMessages
            val list = (0 until arr.length()).map { ApiClient.parseMessageDto(arr.getJSONObject(it)) }
            CalteroStorage.saveMessages(list)
            if (list.any { !it.isOutgoing && !it.isRead }) {
                if (resumed) CalteroStorage.markDialogRead(roomId) else ApiClient.markChatRoomDelivered(roomId)
            }
        }
    }

    private fun send(context: Context) {
        val text = input.editText.text.toString().trim()
        if (text.isBlank()) return
        input.editText.setText("")
        if (editingId != 0) {
            val id = editingId
            stopEditing()
            ApiClient.editChatMessage(id, text) { r ->
                r.onSuccess { CalteroStorage.saveMessages(listOf(it)) }
                r.onFailure { showToast(context, it.message ?: "خطا در ویرایش پیام") }
            }
            return
        }
        // The message shows at once with a clock and goes out through the outbox, after the
        // messages written before it; the server's copy then replaces the local one.
        CalteroStorage.sendChatMessage(roomId, text)
        SyncQueue.syncNow()
    }

    private fun pickAndSendMedia(context: Context) {
        LaunchActivity.pickMedia("image/*", true) { files ->
            files.forEach { file ->
                ApiClient.sendChatMedia(roomId, file) { r ->
                    r.onSuccess { CalteroStorage.saveMessages(listOf(it)) }
                    r.onFailure { showToast(context, it.message ?: "خطا در ارسال فایل") }
                }
            }
        }
    }

    private fun stopEditing() {
        editingId = 0
        sendButton.label = "ارسال"
    }

    private fun showMessageMenu(context: Context, msg: ChatMessageDto) {
        // A message still waiting in the outbox has no server id to act on.
        if (msg.id <= 0) return
        val items = mutableListOf<BottomSheet.SheetItem>()
        if (msg.isOutgoing && !msg.deleted) {
            if (msg.messageKind == "text") items.add(BottomSheet.SheetItem("ویرایش پیام"))
            items.add(BottomSheet.SheetItem("حذف برای همه", isDestructive = true))
        }
        items.add(BottomSheet.SheetItem("حذف برای من", isDestructive = true))
        BottomSheet(context, "پیام", items) { idx ->
            when (items[idx].label) {
                "ویرایش پیام" -> {
                    editingId = msg.id
                    input.editText.setText(msg.text)
                    sendButton.label = "ذخیره"
                }
                "حذف برای همه" -> ApiClient.deleteChatMessage(msg.id, forEveryone = true) { r ->
                    r.onSuccess { fetchMessages() }
                    r.onFailure { showToast(context, it.message ?: "خطا در حذف پیام") }
                }
                else -> ApiClient.deleteChatMessage(msg.id) { r ->
                    r.onSuccess { CalteroStorage.removeMessageLocal(roomId, msg.id) }
                    r.onFailure { showToast(context, it.message ?: "خطا در حذف پیام") }
                }
            }
        }.show()
    }

    private fun playVoice(context: Context, msg: ChatMessageDto) {
        val wasPlaying = playingId == msg.id
        stopVoice()
        if (wasPlaying || msg.mediaUrl.isBlank()) return
        val mp = MediaPlayer()
        try {
            mp.setDataSource(msg.mediaUrl)
            mp.setOnPreparedListener { it.start(); handler.post(progressTick) }
            mp.setOnCompletionListener { stopVoice() }
            mp.prepareAsync()
        } catch (e: Exception) {
            mp.release()
            showToast(context, "پخش پیام صوتی ممکن نشد")
            return
        }
        player = mp
        playingId = msg.id
        voiceBar.progress = 0f
        voiceBar.visibility = View.VISIBLE
        recycler?.adapter?.notifyDataSetChanged()
    }

    private fun stopVoice() {
        handler.removeCallbacks(progressTick)
        val p = player ?: return
        player = null
        playingId = 0
        runCatching { p.release() }
        voiceBar.visibility = View.GONE
        recycler?.adapter?.notifyDataSetChanged()
    }

    /** The escrow card opens the invoice of the order it stands for: the peer's order with that title. */
    private fun openEscrowOrder(context: Context, msg: ChatMessageDto) {
        val peer = dialog?.otherUsername.orEmpty()
        val order = CalteroStorage.ordersCache.firstOrNull {
            it.counterpartyUsername.equals(peer, ignoreCase = true) && (msg.orderTitle.isBlank() || it.title == msg.orderTitle)
        }
        if (order != null) presentFragment(OrderEscrowInvoiceScreen(order.id))
        else showToast(context, "این سفارش هنوز در میزکار شما نیست")
    }

    private inner class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.VH>() {
        inner class VH(val cell: ChatMessageCell) : RecyclerView.ViewHolder(cell)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val cell = ChatMessageCell(parent.context)
            cell.layoutParams = RecyclerView.LayoutParams(-1, -2)
            val ctx = parent.context
            cell.listener = object : ChatMessageCell.Listener {
                override fun onVoicePlayClick(msg: ChatMessageDto) = playVoice(ctx, msg)
                override fun onMediaClick(msg: ChatMessageDto) {
                    if (msg.mediaUrl.isBlank()) return
                    if (msg.messageKind == "image") LaunchActivity.openMediaViewer(msg.mediaUrl, peerName, msg.text)
                    else LaunchActivity.openExternalBrowser(msg.mediaUrl)
                }
                override fun onEscrowCardClick(msg: ChatMessageDto) = openEscrowOrder(ctx, msg)
                override fun onMessageMenuClick(msg: ChatMessageDto) = showMessageMenu(ctx, msg)
            }
            return VH(cell)
        }

        override fun getItemCount() = messages.size

        override fun onBindViewHolder(holder: VH, position: Int) = holder.cell.bind(messages[position], playingId)
    }
}
