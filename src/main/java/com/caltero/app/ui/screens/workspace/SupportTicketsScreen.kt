/*
 * Lists the user's support tickets. createView first shows the tickets cached in CalteroStorage,
 * then requests the server list; a successful response replaces the in-memory list, saves it to
 * the cache and redraws. Tapping a ticket opens SupportTicketDetailScreen, and both it and the
 * create screen get a callback that calls loadTickets, so changes made there refresh this list.
 * renderTickets draws only from the tickets field, which loadTickets replaces as a whole.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.SupportTicketDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

/** پشتیبانی و تیکت‌ها */
class SupportTicketsScreen : BaseFragment() {

    /**
     * In-memory list that renderTickets draws from; it starts from the cache and is replaced by
     * each successful fetch.
     */
    private val tickets = mutableListOf<SupportTicketDto>()
    private lateinit var listContainer: LinearLayout

    override fun createView(context: Context): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Theme.colorBg)
        root.layoutDirection = View.LAYOUT_DIRECTION_RTL

        root.addView(
            AtomicHeaderBar(
                context = context,
                title = "پشتیبانی و تیکت‌ها",
                subtitle = "گفتگوی مستقیم با تیم پشتیبانی نژوا",
                leftActionText = "تیکت جدید +",
                onBack = { finishFragment() },
                onAction = {
                    presentFragment(
                        CreateTicketScreen { loadTickets(context) },
                    )
                },
            ),
        )

        val scroll = ScrollView(context)
        listContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, AndroidUtilities.dp(6f), 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(24f))
        }
        scroll.addView(listContainer)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // Showing the cache before the request means the list is not empty while the network call
        // runs.
        tickets.addAll(CalteroStorage.supportTicketsCache)
        renderTickets(context)
        loadTickets(context)
        return root
    }

    /**
     * Reads the "results" array; a failed request or a missing array returns early, leaving the
     * list, cache and views unchanged. For example, three JSON objects become three parsed tickets
     * that replace the whole list.
     */
    private fun loadTickets(context: Context) {
        ApiClient.fetchSupportTickets { res ->
            val arr = res.getOrNull()?.optJSONArray("results") ?: return@fetchSupportTickets
            val list = mutableListOf<SupportTicketDto>()
            var i = 0
            // Indexed loop, because JSONArray cannot be iterated directly.
            while (i < arr.length()) {
                list.add(ApiClient.parseSupportTicketDto(arr.getJSONObject(i)))
                i++
            }
            tickets.clear()
            tickets.addAll(list)
            // Saved so the next opening can show this list at once.
            CalteroStorage.saveSupportTickets(list)
            renderTickets(context)
        }
    }

    private fun renderTickets(context: Context) {
        listContainer.removeAllViews()
        // An empty list shows only a hint pointing to the new-ticket action, then returns before
        // the loop.
        if (tickets.isEmpty()) {
            listContainer.addView(
                TextView(context).apply {
                    text = "هنوز تیکت پشتیبانی ثبت نشده است.\nروی «تیکت جدید +» در بالا بزنید."
                    typeface = AndroidUtilities.fontRegular
                    textSize = 14f
                    setTextColor(Theme.colorTextMuted)
                    gravity = Gravity.CENTER
                    setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(48f), AndroidUtilities.dp(24f), AndroidUtilities.dp(48f))
                },
            )
            return
        }
        for (ticket in tickets) {
            // "closed" and "in_progress" get their own labels; any other status, including unknown
            // ones, falls back to the open label.
            val status = when (ticket.status) {
                "closed" -> "بسته شده"
                "in_progress" -> "در حال بررسی"
                else -> "باز"
            }
            // The reply count is shown in Persian digits, e.g. 3 replies gives "۳"; with no
            // replies the segment is left out.
            val replies = if (ticket.replies.isNotEmpty()) {
                " • ${AndroidUtilities.toPersianDigits(ticket.replies.size.toString())} پاسخ"
            } else {
                ""
            }
            listContainer.addView(
                SettingTextCell(context).apply {
                    // Every ticket that is not closed is accented, including in-progress ones.
                    bind(
                        title = ticket.title,
                        value = "$status$replies • ${ticket.createdAtLabel}",
                        isAccent = ticket.status != "closed",
                    )
                    setOnClickListener {
                        // Passes the ticket as it was at render time; the detail screen's
                        // onUpdated reloads this list.
                        presentFragment(
                            SupportTicketDetailScreen(
                                ticket = ticket,
                                onUpdated = { loadTickets(context) },
                            ),
                        )
                    }
                },
            )
        }
    }
}
