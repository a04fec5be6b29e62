/*
 * Shows one support ticket: a header with its title, status and a close action, a scrollable
 * thread of the first message and its replies, and a reply composer only when the ticket is not
 * closed. Sending a reply posts it, calls onUpdated so the caller can refresh, then fetches the
 * ticket again by id, swaps it into the ticket field and redraws the thread through renderThread.
 * Closing calls the API and, on success, notifies onUpdated and leaves the screen. renderThread
 * always draws from the current ticket field, so that field is what to replace to show new data.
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
import com.caltero.app.core.SupportTicketDto
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

/** جزئیات تیکت + پاسخ */
class SupportTicketDetailScreen(
    private var ticket: SupportTicketDto,
    private val onUpdated: () -> Unit,
) : BaseFragment() {

    /**
     * Holds the thread cells; it is assigned in createView before the first renderThread call, and
     * calling renderThread before then would throw UninitializedPropertyAccessException.
     */
    private lateinit var repliesWrap: LinearLayout

    override fun createView(context: Context): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Theme.colorBg)
        root.layoutDirection = View.LAYOUT_DIRECTION_RTL

        // Status is matched against the exact string "closed"; every other value, such as
        // "in_progress", shows as active and gets the close action text, while a closed ticket
        // gets empty action text.
        root.addView(
            AtomicHeaderBar(
                context = context,
                title = ticket.title,
                subtitle = "وضعیت: ${if (ticket.status == "closed") "بسته شده" else "فعال"}",
                leftActionText = if (ticket.status != "closed") "بستن تیکت" else "",
                onBack = { finishFragment() },
                onAction = {
                    ApiClient.closeSupportTicket(ticket.id) { r ->
                        if (r.isSuccess) {
                            // Runs only when the close request succeeds; a failed result shows
                            // nothing and the screen stays open.
                            showToast(context, "تیکت بسته شد")
                            // onUpdated runs before finishFragment so the opening screen can
                            // reload its list.
                            onUpdated()
                            finishFragment()
                        }
                    }
                },
            ),
        )

        val scroll = ScrollView(context)
        repliesWrap = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f))
        }
        scroll.addView(repliesWrap)
        // Height 0 with weight 1 makes the scroll take whatever vertical space is left between the
        // header and the composer.
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // The status is read once here, so the composer's presence follows the ticket as it was
        // when the view was built.
        if (ticket.status != "closed") {
            val composer = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundColor(Theme.colorSurface)
                // Bottom padding adds the navigation bar height so the input row sits above the
                // system navigation bar.
                setPadding(
                    AndroidUtilities.dp(12f),
                    AndroidUtilities.dp(8f),
                    AndroidUtilities.dp(12f),
                    AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(10f),
                )
            }
            val input = AtomicInputBox(context, "پاسخ خود را بنویسید...")
            // Width 0 with weight 1 lets the input fill the row beside the 80dp button; in this
            // RTL row the button lies to the input's left, so the left margin separates them.
            composer.addView(input, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                leftMargin = AndroidUtilities.dp(8f)
            })
            // The text is trimmed, and blank input returns without a request; the field is cleared
            // before the request, so after a failure only the toast remains.
            composer.addView(
                PillActionButton(
                    context,
                    "ارسال",
                    PillActionButton.Style.ACCENT,
                    onClick = {
                        val text = input.editText.text.toString().trim()
                        if (text.isBlank()) return@PillActionButton
                        input.editText.setText("")
                        ApiClient.replySupportTicket(ticket.id, text) { res ->
                            res.fold(
                                onSuccess = {
                                    onUpdated()
                                    ApiClient.getJson("support-tickets/${ticket.id}/") { r2 ->
                                        r2.getOrNull()?.let { j ->
                                            ticket = ApiClient.parseSupportTicketDto(j)
                                            // Redraws from the refetched ticket so the new reply
                                            // appears; if the fetch gives no JSON, the thread is
                                            // left as it was.
                                            renderThread(context)
                                        }
                                    }
                                },
                                onFailure = { showToast(context, it.message ?: "خطا در ارسال پاسخ") },
                            )
                        }
                    },
                ),
                LinearLayout.LayoutParams(AndroidUtilities.dp(80f), AndroidUtilities.dp(44f)),
            )
            root.addView(composer)
        }

        renderThread(context)
        return root
    }

    private fun renderThread(context: Context) {
        // Clearing first keeps repeated calls from stacking duplicate cells.
        repliesWrap.removeAllViews()
        repliesWrap.addView(
            SettingTextCell(context).apply {
                // The first cell is always the original message, followed by replies in list
                // order.
                bind("پیام اولیه شما • ${ticket.createdAtLabel}", ticket.content)
            },
        )
        for (reply in ticket.replies) {
            repliesWrap.addView(
                SettingTextCell(context).apply {
                    // Admin replies are drawn accented so they stand out from the user's own.
                    bind("${reply.authorName} • ${reply.createdAtLabel}", reply.content, isAccent = reply.isAdmin)
                },
            )
        }
    }
}
