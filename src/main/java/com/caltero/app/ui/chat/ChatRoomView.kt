package com.caltero.app.ui.chat

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.caltero.app.AudioRecorderHelper
import com.caltero.app.R
import com.caltero.app.models.ChatMessage
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.navigation.AppNavigator
import com.caltero.app.ui.navigation.TopBarComponent
import com.caltero.app.ui.utils.MentionTextHelper
import com.caltero.app.ui.utils.UiFeedbackUtils

class ChatRoomView(
    context: Context,
    private val repository: CalteroRepository,
    private val roomId: Int,
    private val roomTitle: String = "گفتگو با خیاط"
) : LinearLayout(context) {

    private val swipeRefresh = SwipeRefreshLayout(context)
    private val messagesScroll = ScrollView(context)
    private val messagesContainer = LinearLayout(context)
    private val messageInput = EditText(context)
    private val btnSend = ImageView(context)
    private val btnVoice = ImageView(context)

    // Reply Banner Section
    private val replyBanner = RelativeLayout(context)
    private val tvReplyPreview = TextView(context)
    private var replyingTo: ChatMessage? = null

    // Audio Helper
    private val audioHelper = AudioRecorderHelper()

    // State tracking
    private val messages = mutableListOf<ChatMessage>()
    private val pollHandler = Handler(Looper.getMainLooper())
    private var isPolling = false
    private val pollIntervalMs = 3000L

    /**
     * Reschedules itself only while isPolling is true, so clearing the flag ends the loop even if
     * a run was already dequeued when removeCallbacks was called.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            // Checked before both the fetch and the reschedule; without it a run that was already
            // dequeued could continue the cycle after stopPolling.
            if (isPolling) {
                pollNewMessages()
                pollHandler.postDelayed(this, pollIntervalMs)
            }
        }
    }

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#0b0d17"))

        // 1. Build Header with Back Action
        addView(TopBarComponent(context, roomTitle, "آنلاین | سامانه پیام‌رسان امن نژوا", {
            // Polling must be stopped before the screen is popped, otherwise the handler keeps
            // this view alive and keeps fetching.
            stopPolling()
            val nav = context as? AppNavigator
            nav?.popScreen()
        }))

        // 2. Build Messages Viewport (SwipeRefreshLayout wrapper)
        setupSwipeRefreshAndMessages()

        // 3. Setup Reply Banner Area (hidden initially)
        setupReplyBanner()

        // 4. Setup Input Area (Text input, voice button, send button)
        setupInputBar()

        // 5. Load initial messages
        loadInitialMessages()

        // 6. Start polling for new messages
        startPolling()
    }

    private fun setupSwipeRefreshAndMessages() {
        swipeRefresh.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)
        swipeRefresh.setColorSchemeColors(Color.parseColor("#9333ea"), Color.parseColor("#f59e0b"))
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#101424"))
        // A pull-to-refresh replaces the whole list with the server result, dropping optimistic
        // entries and local deletions. On error the list becomes empty because a null result is
        // treated as no messages.
        swipeRefresh.setOnRefreshListener {
            repository.fetchMessages(roomId) { newMsgs, err ->
                post {
                    swipeRefresh.isRefreshing = false
                    // Clearing and refilling inside post keeps the list mutation on the UI thread,
                    // where renderMessages and the click handlers also read it.
                    messages.clear()
                    messages.addAll(newMsgs ?: listOf())
                    renderMessages()
                }
            }
        }

        messagesScroll.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        messagesScroll.isVerticalScrollBarEnabled = false
        messagesContainer.orientation = VERTICAL
        messagesContainer.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        messagesContainer.setPadding(dp(16), dp(16), dp(16), dp(16))

        messagesScroll.addView(messagesContainer)
        swipeRefresh.addView(messagesScroll)
        addView(swipeRefresh)
    }

    private fun setupReplyBanner() {
        replyBanner.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        replyBanner.background = replyBanner.context.getDrawable(R.drawable.bg_card_luxury)
        replyBanner.setPadding(dp(16), dp(8), dp(16), dp(8))
        replyBanner.visibility = View.GONE

        tvReplyPreview.textSize = 11f
        tvReplyPreview.setTextColor(Color.parseColor("#c084fc"))
        val previewParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        previewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        previewParams.addRule(RelativeLayout.CENTER_VERTICAL)
        tvReplyPreview.layoutParams = previewParams
        replyBanner.addView(tvReplyPreview)

        val btnCancel = ImageView(context)
        val cancelParams = RelativeLayout.LayoutParams(dp(22), dp(22))
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        cancelParams.addRule(RelativeLayout.CENTER_VERTICAL)
        btnCancel.layoutParams = cancelParams
        btnCancel.setImageResource(R.drawable.ic_xmark)
        btnCancel.setColorFilter(Color.parseColor("#94a3b8"), PorterDuff.Mode.SRC_IN)
        btnCancel.setOnClickListener { cancelReply() }
        replyBanner.addView(btnCancel)

        addView(replyBanner)
    }

    private fun setupInputBar() {
        val inputRow = LinearLayout(context)
        inputRow.orientation = HORIZONTAL
        inputRow.gravity = Gravity.CENTER_VERTICAL
        inputRow.background = inputRow.context.getDrawable(R.drawable.bg_card_luxury)
        inputRow.setPadding(dp(12), dp(8), dp(12), dp(8))
        inputRow.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        // Voice Mic Button
        val voiceParams = LinearLayout.LayoutParams(dp(40), dp(40))
        voiceParams.setMargins(0, 0, dp(8), 0)
        btnVoice.layoutParams = voiceParams
        btnVoice.background = btnVoice.context.getDrawable(R.drawable.bg_chip_inactive)
        btnVoice.setPadding(dp(10), dp(10), dp(10), dp(10))
        btnVoice.setImageResource(R.drawable.ic_headset_help)
        btnVoice.setColorFilter(Color.parseColor("#c084fc"), PorterDuff.Mode.SRC_IN)
        btnVoice.setOnClickListener { handleVoiceAction() }
        inputRow.addView(btnVoice)

        // Input Text Field
        messageInput.hint = "پیام خود را بنویسید..."
        messageInput.setHintTextColor(Color.parseColor("#64748b"))
        messageInput.setTextColor(Color.WHITE)
        messageInput.textSize = 13f
        messageInput.background = messageInput.context.getDrawable(R.drawable.bg_input_field)
        messageInput.setPadding(dp(14), dp(10), dp(14), dp(10))
        messageInput.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        val inputParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
        inputParams.setMargins(0, 0, dp(8), 0)
        messageInput.layoutParams = inputParams
        inputRow.addView(messageInput)

        // Send Button
        btnSend.layoutParams = LinearLayout.LayoutParams(dp(40), dp(40))
        btnSend.background = btnSend.context.getDrawable(R.drawable.bg_button_gradient)
        btnSend.setPadding(dp(10), dp(10), dp(10), dp(10))
        btnSend.setImageResource(R.drawable.ic_nav_arrow_left)
        btnSend.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        btnSend.setOnClickListener { sendTextMessage() }
        inputRow.addView(btnSend)

        addView(inputRow)
    }

    private fun loadInitialMessages() {
        repository.fetchMessages(roomId) { initialList, err ->
            post {
                messages.clear()
                messages.addAll(initialList ?: listOf())
                renderMessages()
                scrollToBottom()
            }
        }
    }

    /**
     * Runs every pollIntervalMs on the main looper while isPolling is true; the fetch callback may
     * arrive on any thread, so all list and view work is posted back to the UI thread.
     */
    private fun pollNewMessages() {
        repository.fetchMessages(roomId) { newList, err ->
            post {
                val currentCount = newList?.size ?: 0
                // The list is replaced only when the fetched count exceeds the local count. A
                // locally added optimistic message raises the local count, so the server copy
                // appears only once the server holds more messages than are shown; a deletion on
                // the server alone never shrinks the list. A failed fetch gives a count of 0 and
                // leaves the list untouched.
                if (currentCount > messages.size) {
                    messages.clear()
                    messages.addAll(newList ?: listOf())
                    renderMessages()
                    scrollToBottom()
                }
            }
        }
    }

    private fun sendTextMessage() {
        val text = messageInput.text.toString().trim()
        if (text.isEmpty()) return

        // Optional Reply Quotation Concatenation
        val finalizeText = if (replyingTo != null) {
            val qTxt = if (replyingTo!!.text.length > 30) replyingTo!!.text.substring(0, 30) + "..." else replyingTo!!.text
            val concatenated = "«پاسخ به ${replyingTo!!.senderUsername}: $qTxt»\n$text"
            // The reply state is cleared before sending, so the banner hides even if the send
            // later fails.
            cancelReply()
            concatenated
        } else {
            text
        }

        // Clear field
        messageInput.setText("")

        // Optimistic UI render
        val currentUsername = repository.getCurrentUsername()
        val myName = if (currentUsername.isEmpty()) "من" else currentUsername
        // The id is the current epoch milliseconds truncated to Int, which wraps, so it can be
        // negative and is not comparable with server ids.
        val myOptimisticMsg = ChatMessage(
            id = System.currentTimeMillis().toInt(),
            senderUsername = myName,
            text = finalizeText,
            isMe = true,
            createdAt = "هم‌اکنون"
        )
        // The message is shown before the server confirms it. On failure only a toast appears; the
        // optimistic entry stays in the list until a refresh or a larger poll result replaces it.
        messages.add(myOptimisticMsg)
        renderMessages()
        scrollToBottom()

        // Send the message to the server
        repository.sendMessage(roomId, finalizeText) { realMsg, err ->
            if (realMsg == null) {
                // Show an error toast on failure
                post {
                    Toast.makeText(context, "خطا در ارسال پیام", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun handleVoiceAction() {
        // A single button toggles between recording and stopping, using the helper's isRecording
        // flag as the only state.
        if (!audioHelper.isRecording()) {
            // Start Recording
            val recordedPath = audioHelper.startRecording(context)
            // A null path means recording did not start, so the button colour and the user prompt
            // stay unchanged.
            if (recordedPath != null) {
                UiFeedbackUtils.vibrateHaptic(context, 40)
                btnVoice.setColorFilter(Color.parseColor("#ef4444"), PorterDuff.Mode.SRC_IN) // Recording color
                Toast.makeText(context, "در حال ضبط صدا... برای پایان دوباره ضربه بزنید.", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Stop Recording
            val file = audioHelper.stopRecording()
            UiFeedbackUtils.vibrateHaptic(context, 30)
            btnVoice.setColorFilter(Color.parseColor("#c084fc"), PorterDuff.Mode.SRC_IN) // Restore icon color

            // The note is shown and uploaded only if the file was actually written; otherwise the
            // recording is discarded silently.
            if (file != null && file.exists()) {
                // Optimistic render of a Voice note locally
                val currentUsername = repository.getCurrentUsername()
                val myName = if (currentUsername.isEmpty()) "من" else currentUsername
                val voiceOpt = ChatMessage(
                    id = System.currentTimeMillis().toInt(),
                    senderUsername = myName,
                    text = "صدای ضبط شده (ویس)",
                    fileUrl = file.absolutePath,
                    isVoice = true,
                    isMe = true,
                    createdAt = "هم‌اکنون"
                )
                messages.add(voiceOpt)
                renderMessages()
                scrollToBottom()

                // Upload the voice note
                repository.sendVoiceMessage(roomId, file) { realMsg, err ->
                    if (realMsg == null) {
                        post {
                            Toast.makeText(context, "خطا در آپلود ویس", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    private fun renderMessages() {
        // Every bubble is rebuilt from the list on each call, so the cost grows with message count
        // on every poll that adds messages.
        messagesContainer.removeAllViews()
        if (messages.isEmpty()) {
            val emptyTxt = TextView(context)
            emptyTxt.text = "هنوز پیامی ارسال نشده است. اولین پیام را شما بنویسید!"
            emptyTxt.textSize = 12f
            emptyTxt.setTextColor(Color.parseColor("#64748b"))
            emptyTxt.gravity = Gravity.CENTER
            emptyTxt.setPadding(0, dp(48), 0, 0)
            messagesContainer.addView(emptyTxt)
            return
        }

        for (msg in messages) {
            val bubble = LinearLayout(context)
            bubble.orientation = VERTICAL

            // Differentiate styling for me vs peer
            val bubbleDrawableRes = if (msg.isMe) {
                R.drawable.bg_button_gradient
            } else {
                R.drawable.bg_card_luxury
            }
            bubble.background = bubble.context.getDrawable(bubbleDrawableRes)
            bubble.setPadding(dp(14), dp(10), dp(14), dp(10))

            val bParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // Own messages sit on the left and peers on the right, matching the right-to-left
            // layout.
            bParams.gravity = if (msg.isMe) Gravity.LEFT else Gravity.RIGHT
            bParams.setMargins(0, 0, 0, dp(10))
            bubble.layoutParams = bParams

            // Sender Name Header
            if (!msg.isMe) {
                val txtSender = TextView(context)
                txtSender.text = msg.senderUsername
                txtSender.textSize = 10f
                txtSender.setTextColor(Color.parseColor("#c084fc"))
                txtSender.setTypeface(Typeface.DEFAULT_BOLD)
                txtSender.setPadding(0, 0, 0, dp(2))
                MentionTextHelper.makeUserClickable(txtSender, msg.senderUsername)
                bubble.addView(txtSender)
            }

            // Render content (Voice Play Button or regular TextView)
            if (msg.isVoice) {
                val voiceTopLayout = LinearLayout(context)
                voiceTopLayout.orientation = HORIZONTAL
                voiceTopLayout.gravity = Gravity.CENTER_VERTICAL

                val iconVoice = ImageView(context)
                val iParams = LinearLayout.LayoutParams(dp(20), dp(20))
                iParams.setMargins(0, 0, dp(6), 0)
                iconVoice.layoutParams = iParams
                iconVoice.setImageResource(R.drawable.ic_headset_help)
                iconVoice.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                voiceTopLayout.addView(iconVoice)

                val textVoice = TextView(context)
                textVoice.text = "پیام صوتی (ویس)"
                textVoice.textSize = 12f
                textVoice.setTextColor(Color.WHITE)
                voiceTopLayout.addView(textVoice)

                bubble.addView(voiceTopLayout)

                // Clicking to play back audio file
                bubble.setOnClickListener {
                    // Voice bubbles with no file path ignore clicks instead of passing an empty
                    // path to the player.
                    if (!msg.fileUrl.isNullOrEmpty()) {
                        audioHelper.playAudio(msg.fileUrl)
                    }
                }
            } else {
                val txtContent = TextView(context)
                txtContent.textSize = 13f
                txtContent.setTextColor(Color.WHITE)
                // Apply mention formatting to the message body
                MentionTextHelper.applyToTextView(txtContent, msg.text)
                bubble.addView(txtContent)
            }

            // Render Timestamp String
            val timestampTxt = TextView(context)
            timestampTxt.text = msg.createdAt
            timestampTxt.textSize = 9f
            timestampTxt.setTextColor(Color.parseColor("#cbd5e1"))
            timestampTxt.setPadding(0, dp(4), 0, 0)
            timestampTxt.gravity = Gravity.LEFT
            bubble.addView(timestampTxt)

            // Register long press trigger options
            bubble.setOnLongClickListener {
                UiFeedbackUtils.vibrateLongPress(context)
                showMessageContextMenu(msg)
                return@setOnLongClickListener true
            }

            messagesContainer.addView(bubble)
        }
    }

    private fun showMessageContextMenu(msg: ChatMessage) {
        val options = arrayOf("کپی متن پیام", "پاسخ به پیام (Reply)", "فوروارد به گفتگوی دیگر", "حذف برای من")
        AlertDialog.Builder(context)
            .setTitle(msg.senderUsername)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> {
                        // Copy Text to System Clipboard
                        UiFeedbackUtils.copyToClipboard(context, msg.text, "متن پیام در حافظه کپی شد")
                    }
                    1 -> {
                        // Trigger reply context
                        startReply(msg)
                    }
                    2 -> {
                        // Simulate forwarding
                        UiFeedbackUtils.vibrateHaptic(context, 25)
                        Toast.makeText(context, "پیام آماده ارسال به گفتگوهای دیگر شد", Toast.LENGTH_SHORT).show()
                    }
                    3 -> {
                        // Local deletion
                        messages.remove(msg)
                        renderMessages()
                        Toast.makeText(context, "پیام حذف شد", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    private fun startReply(msg: ChatMessage) {
        replyingTo = msg
        // The banner preview cuts at 35 characters, while the text sent in sendTextMessage cuts at
        // 30.
        val subtext = if (msg.text.length > 35) msg.text.substring(0, 35) + "..." else msg.text
        tvReplyPreview.text = "در پاسخ به ${msg.senderUsername}: «$subtext»"
        replyBanner.visibility = View.VISIBLE
        messageInput.requestFocus()
    }

    private fun cancelReply() {
        replyingTo = null
        replyBanner.visibility = View.GONE
    }

    private fun scrollToBottom() {
        // Posted so the scroll runs after layout of the newly added bubbles; scrolling immediately
        // would stop short of the last one.
        messagesScroll.post {
            messagesScroll.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    private fun startPolling() {
        isPolling = true
        pollHandler.postDelayed(pollRunnable, pollIntervalMs)
    }

    /**
     * Clears the flag before removing callbacks so a run that is already executing does not post
     * itself again. Also releases the audio helper, so playback and recording stop when the screen
     * is left through the back action.
     */
    fun stopPolling() {
        isPolling = false
        pollHandler.removeCallbacks(pollRunnable)
        audioHelper.release()
    }

    /**
     * Converts dp to pixels, truncating the result. For example, 16 dp at density 2.75 gives 44
     * px.
     */
    private fun dp(value: Int): Int {
        return (value * context.resources.displayMetrics.density).toInt()
    }
}
