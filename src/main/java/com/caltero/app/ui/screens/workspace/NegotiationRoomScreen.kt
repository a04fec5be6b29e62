/*
 * Shows a chat-style room for one negotiation, listing its messages and letting the user send new
 * ones. The messages are fetched from the server when the view is built and kept in an in-memory
 * list. Every change to that list triggers a full rebuild of the message views. The header's
 * action button asks the server to prepare an agreement for the negotiation's proposal and opens
 * the signing screen with the result. Sending appends the message the server returns instead of
 * the local text.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.NegotiationDto
import com.caltero.app.core.NegotiationMessageDto
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class NegotiationRoomScreen(private val neg: NegotiationDto) : BaseFragment() {
    /**
     * Local copy of the thread: replaced wholesale by loadMessages and appended to after each
     * successful send.
     */
    private val msgs = mutableListOf<NegotiationMessageDto>()
    /**
     * Assigned inside createView before loadMessages runs, so renderMessages must not be reached
     * before the view exists.
     */
    private lateinit var listWrap: LinearLayout

    override fun createView(context: Context): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            // Example: with a blank request title and names Ali and Sara, the subtitle reads "Ali
            // ↔ Sara".
            val subtitle = if (neg.requestTitle.isNotBlank()) neg.requestTitle else "${neg.customerName} ↔ ${neg.tailorName}"
            addView(AtomicHeaderBar(
                context,
                "اتاق مذاکره دوخت",
                subtitle,
                "توافقنامه",
                { finishFragment() },
                {
                    // The agreement is keyed by the proposal id, not the negotiation id used for
                    // messages.
                    ApiClient.prepareAgreement(neg.proposalId) { r ->
                        val e = r.exceptionOrNull()
                        if (e != null) showToast(context, e.message ?: "خطا")
                        else {
                            val agr = r.getOrThrow()
                            presentFragment(AgreementSignScreen(agr))
                        }
                    }
                }
            ))

            val scroll = ScrollView(context)
            listWrap = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(10f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f))
            }
            scroll.addView(listWrap)
            // Zero height with weight 1 makes the scroll area take all space left between header
            // and input bar.
            addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundColor(Theme.colorSurface)
                // Bottom padding adds the navigation bar height so the input row is not drawn
                // under the system bar.
                setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(8f), AndroidUtilities.dp(12f), AndroidUtilities.dp(10f) + AndroidUtilities.navigationBarHeight)
                val input = AtomicInputBox(context, "پیام یا پیشنهاد اصلاحی...")
                val send = PillActionButton(
                    context,
                    "ارسال",
                    PillActionButton.Style.ACCENT
                ) {
                    // Whitespace-only input is ignored; otherwise the box is cleared before the
                    // request is sent.
                    val text = input.editText.text.toString().trim()
                    if (text.isBlank()) return@PillActionButton
                    input.editText.setText("")
                    ApiClient.sendNegotiationMessage(neg.id, text) { r ->
                        val e = r.exceptionOrNull()
                        if (e != null) showToast(context, e.message ?: "خطا در ارسال")
                        else {
                            // The server's message object, with its sender and timestamp label, is
                            // what gets shown.
                            msgs.add(r.getOrThrow())
                            renderMessages(context)
                        }
                    }
                }
                // In right-to-left layout the input sits on the right, so this left margin spaces
                // it from the send button.
                addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    leftMargin = AndroidUtilities.dp(8f)
                })
                addView(send, LinearLayout.LayoutParams(AndroidUtilities.dp(80f), AndroidUtilities.dp(44f)))
            })

            // Called last so listWrap is already assigned when the response arrives.
            loadMessages(context)
        }
    }

    private fun loadMessages(context: Context) {
        // A failed fetch is silently ignored and leaves the current list and views as they are.
        ApiClient.fetchNegotiationMessages(neg.id) { r ->
            r.getOrNull()?.let {
                msgs.clear()
                msgs.addAll(it)
                renderMessages(context)
            }
        }
    }

    private fun renderMessages(context: Context) {
        // Clearing first keeps a re-render from duplicating cells, at the cost of rebuilding every
        // message.
        listWrap.removeAllViews()
        msgs.forEach { m ->
            val cell = SettingTextCell(context)
            // A price of zero or less adds no suffix; otherwise the formatted toman amount and the
            // proposed day count are appended in parentheses.
            val price = if (m.proposedPriceRial > 0) " (${AndroidUtilities.formatRialAsToman(m.proposedPriceRial)} • ${m.proposedDays} روز)" else ""
            cell.bind(
                title = "${m.senderName} • ${m.createdAtLabel}$price",
                value = m.body
            )
            listWrap.addView(cell)
        }
    }
}
