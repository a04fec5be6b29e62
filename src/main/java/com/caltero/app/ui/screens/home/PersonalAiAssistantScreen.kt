package com.caltero.app.ui.screens.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AiMessageDto
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.ChatMessageDto
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.ChatMessageCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.PillActionButton

/**
 * Chat with the personal AI assistant. A conversation starts with the first message; the header's
 * action lists the earlier conversations to continue one.
 */
class PersonalAiAssistantScreen : BaseFragment() {

    /** 0 until the server has opened a conversation for the first message. */
    private var conversationId = 0
    private lateinit var messages: LinearLayout
    private lateinit var scroll: ScrollView
    private lateinit var header: AtomicHeaderBar

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        header = AtomicHeaderBar(context, "دستیار هوشمند نژوا", subtitle = "گفتگوی جدید", leftActionText = "گفتگوها",
            onBack = { finishFragment() }, onAction = { showConversations(context) })
        root.addView(header)

        messages = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f))
        }
        scroll = ScrollView(context)
        scroll.addView(messages)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addMessage(context, AiMessageDto(0, "assistant", "سلام! درباره سفارش دوخت، طرح‌ها و نقوش سوزن‌دوزی از من بپرسید.", ""))

        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(8f), AndroidUtilities.dp(12f), AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(8f))
        }
        val input = AtomicInputBox(context, "پیام خود را بنویسید...")
        bar.addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(PillActionButton(context, "ارسال", PillActionButton.Style.GRADIENT, onClick = {
            val text = input.editText.text.toString().trim()
            if (text.isEmpty()) return@PillActionButton
            input.editText.setText("")
            addMessage(context, AiMessageDto(0, "user", text, "همین الان"))
            ApiClient.sendAiChat(text, conversationId) { result ->
                result.onSuccess { json ->
                    conversationId = json.optIntSafe("conversation_id", conversationId)
                    val reply = json.optStr("reply").ifBlank { json.optJSONObject("message")?.optStr("content") ?: "" }
                    addMessage(context, AiMessageDto(0, "assistant", reply, "همین الان"))
                }.onFailure { showToast(context, it.message ?: "خطا در ارتباط با دستیار") }
            }
        }), LinearLayout.LayoutParams(AndroidUtilities.dp(86f), AndroidUtilities.dp(48f)).apply { marginStart = AndroidUtilities.dp(8f) })
        root.addView(bar)
        return root
    }

    private fun addMessage(context: Context, m: AiMessageDto) {
        val cell = ChatMessageCell(context)
        cell.bind(ChatMessageDto(m.id, conversationId, m.role, m.role == "user", m.content, m.createdAtLabel, true))
        messages.addView(cell)
        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }

    private fun showConversations(context: Context) {
        ApiClient.fetchAiConversations { result ->
            val conversations = result.getOrElse { showToast(context, it.message ?: "خطا در دریافت گفتگوها"); return@fetchAiConversations }
            val items = listOf(BottomSheet.SheetItem("گفتگوی جدید", isAccent = true)) +
                conversations.map { BottomSheet.SheetItem(it.title, it.updatedAtLabel) }
            BottomSheet(context, "گفتگوهای من", items) { index ->
                messages.removeAllViews()
                if (index == 0) {
                    conversationId = 0
                    header.subtitle = "گفتگوی جدید"
                } else {
                    val conversation = conversations[index - 1]
                    conversationId = conversation.id
                    header.subtitle = conversation.title
                    ApiClient.fetchAiMessages(conversation.id) { loaded ->
                        loaded.onSuccess { list -> list.forEach { addMessage(context, it) } }
                            .onFailure { showToast(context, it.message ?: "خطا در دریافت پیام‌ها") }
                    }
                }
                header.invalidate()
            }.show()
        }
    }
}
