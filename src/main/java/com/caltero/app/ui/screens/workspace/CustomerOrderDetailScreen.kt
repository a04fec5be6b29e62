/*
 * Shows one customer's tailoring order. createView builds a fixed header bar above a scrolling
 * body. It fills the body at once from the locally cached order, if there is one, then asks the
 * server for the full detail. renderOrderDetail rebuilds the whole body each time it runs: summary
 * rows, optional sections for progress reports, shipments and timeline events, and action buttons
 * chosen by the order's status and payment state. Each button opens another screen, so the actions
 * themselves happen in other screens.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.DialogDto
import com.caltero.app.core.OrderDetailDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView
import com.caltero.app.ui.screens.chat.OrderChatScreen
import com.caltero.app.ui.screens.profile.UserProfileScreen

class CustomerOrderDetailScreen(private val orderId: Int) : BaseFragment() {

    private lateinit var body: LinearLayout
    /**
     * Set only when the server fetch succeeds. While it is null, a failed fetch shows a toast,
     * because the screen has no server data yet.
     */
    private var detail: OrderDetailDto? = null

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(
            context, "پرونده سفارش دوخت", "کد #${orderId}",
            onBack = { finishFragment() }
        ))

        val scroll = ScrollView(context)
        body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }
        scroll.addView(body)
        // A height of 0 with weight 1 makes the scroll view take all the space left below the
        // header bar.
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))

        // Show the locally cached order while the server copy loads
        val localOrder = CalteroStorage.getOrderById(orderId)
        // The cached order is wrapped without reports, shipments or timeline. The server result
        // later replaces this render, because renderOrderDetail clears the body first.
        if (localOrder != null) {
            renderOrderDetail(context, OrderDetailDto(order = localOrder))
        }

        loadFromServer(context)
        return root
    }

    private fun loadFromServer(ctx: Context) {
        // On success the fetched detail is cached and the body is rebuilt. On failure any render
        // already on screen stays as it is.
        ApiClient.fetchOrderDetail(orderId) { r ->
            r.onSuccess { d ->
                detail = d
                // Stores the fetched order so the cached lookup in createView can find it the next
                // time this screen opens.
                CalteroStorage.saveOrders(listOf(d.order), replace = false)
                renderOrderDetail(ctx, d)
            }.onFailure { e ->
                if (detail == null) showToast(ctx, e.message ?: "خطا در دریافت جزئیات سفارش")
            }
        }
    }

    private fun renderOrderDetail(ctx: Context, d: OrderDetailDto) {
        // Clearing first stops the server render from adding a second copy of the rows below the
        // cached render.
        body.removeAllViews()
        val o = d.order

        // 1. Order Header Summary
        body.addView(SettingTextCell(ctx).apply {
            bind("عنوان و نوع دوخت", "${o.title} (${o.code})")
        })
        body.addView(SettingTextCell(ctx).apply {
            bind("وضعیت فعلی", o.statusDisplay)
        })
        body.addView(SettingTextCell(ctx).apply {
            bind("مبلغ توافقی / بودجه", AndroidUtilities.formatRialAsToman(o.finalPrice))
        })
        body.addView(SettingTextCell(ctx).apply {
            // An escrowHeld of 0 or less shows the unpaid label instead of an amount.
            bind("مبلغ قفل‌شده امانی", if (o.escrowHeld > 0) AndroidUtilities.formatRialAsToman(o.escrowHeld) else "پرداخت نشده")
        })

        // The tailor row depends on the username, because tapping it opens UserProfileScreen with
        // that username.
        if (o.counterpartyUsername.isNotBlank()) {
            body.addView(SettingTextCell(ctx).apply {
                bind("استادکار خیاط", "${o.counterpartyName} (@${o.counterpartyUsername})")
                setOnClickListener { presentFragment(UserProfileScreen(o.counterpartyUsername)) }
            })
        }

        if (o.trackingCode.isNotBlank()) {
            body.addView(SettingTextCell(ctx).apply {
                bind("کد رهگیری مرسوله", o.trackingCode)
            })
        }

        if (o.description.isNotBlank()) {
            body.addView(TextView(ctx).apply {
                text = "شرح سفارش: ${o.description}"
                typeface = AndroidUtilities.fontRegular
                textSize = 13.5f
                setTextColor(Theme.colorTextSecondary)
                setPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(12f))
            })
        }

        // 2. Tailor Progress Reports
        if (d.progressReports.isNotEmpty()) {
            body.addView(SectionHeaderView(ctx, "گزارش‌های پیشرفت دوخت"))
            d.progressReports.forEach { report ->
                body.addView(SettingTextCell(ctx).apply {
                    // The percent is turned into Persian digits before the percent sign. For
                    // example, 40 shows as the Persian form of 40 followed by ٪.
                    bind("${report.stageDisplay} (${AndroidUtilities.toPersianDigits(report.percent.toString())}٪)", "${report.text} • ${report.createdAtLabel}")
                    setOnClickListener {
                        // Only the first media URL opens. Tapping does nothing when the list is
                        // empty or the first entry is blank.
                        report.mediaUrls.firstOrNull()?.let { url ->
                            if (url.isNotBlank()) LaunchActivity.openMediaViewer(url, report.stageDisplay, report.text)
                        }
                    }
                })
            }
        }

        // 3. Shipments Traceability
        if (d.shipments.isNotEmpty()) {
            body.addView(SectionHeaderView(ctx, "مرسوله‌های پستی"))
            d.shipments.forEach { ship ->
                body.addView(SettingTextCell(ctx).apply {
                    // A blank shipment tracking code shows a placeholder word in place of the
                    // code.
                    bind(
                        "${ship.directionDisplay} (${ship.methodDisplay})",
                        "کد رهگیری: ${ship.trackingCode.ifBlank { "ندارد" }} • ${ship.statusDisplay}"
                    )
                })
            }
        }

        // 4. Timeline Activities
        if (d.timeline.isNotEmpty()) {
            body.addView(SectionHeaderView(ctx, "تاریخچه مراحل پرونده"))
            // Shows at most the first 8 events, in the order the server list gives them.
            d.timeline.take(8).forEach { event ->
                body.addView(SettingTextCell(ctx).apply {
                    bind(event.title, "${event.description} • ${event.createdAtLabel}")
                })
            }
        }

        // 5. Workspace Actions
        body.addView(SectionHeaderView(ctx, "اقدامات پرونده"))

        // Escrow invoice
        if (!o.isPaid && !listOf("completed", "cancelled").contains(o.status)) {
            // Offered only while the order is unpaid and not finished. For example, an unpaid
            // order with status "shipped" gets this button, but a cancelled one does not.
            body.addView(PillActionButton(ctx, "پرداخت و قفل امانی مبلغ", PillActionButton.Style.GRADIENT, onClick = {
                presentFragment(OrderEscrowInvoiceScreen(o.id))
            }), LinearLayout.LayoutParams(-1, AndroidUtilities.dp(50f)).apply { bottomMargin = AndroidUtilities.dp(10f) })
        }

        // Chat
        if (o.counterpartyId > 0 || o.counterpartyUsername.isNotBlank()) {
            // Shown when either a positive counterparty id or a username is known, and both are
            // passed on. A failed openChatRoom is ignored without a message. On success the dialog
            // is cached before OrderChatScreen opens with its roomId.
            body.addView(PillActionButton(ctx, "گفتگوی مستقیم با خیاط", PillActionButton.Style.SURFACE, onClick = {
                ApiClient.openChatRoom(o.counterpartyId, o.counterpartyUsername) { res ->
                    res.getOrNull()?.let { dialog: DialogDto ->
                        CalteroStorage.saveDialogs(listOf(dialog), replace = false)
                        presentFragment(OrderChatScreen(dialog.roomId))
                    }
                }
            }), LinearLayout.LayoutParams(-1, AndroidUtilities.dp(48f)).apply { bottomMargin = AndroidUtilities.dp(10f) })
        }

        // Confirm Delivery
        if (listOf("shipped", "delivered", "in_progress", "ready_for_shipping").contains(o.status) && o.status != "completed") {
            // Offered only for the four listed in-flight statuses, so an order that is still
            // pending or already completed does not get it.
            body.addView(PillActionButton(ctx, "تایید تحویل سفارش و آزادسازی وجه", PillActionButton.Style.ACCENT, onClick = {
                presentFragment(ConfirmOrderDeliveryScreen(o.id))
            }), LinearLayout.LayoutParams(-1, AndroidUtilities.dp(50f)).apply { bottomMargin = AndroidUtilities.dp(10f) })
        }

        // Review
        if (o.status == "completed" && d.ratingScore == 0) {
            // Appears only on completed orders whose ratingScore is still 0.
            body.addView(PillActionButton(ctx, "ثبت امتیاز و نظر به خیاط", PillActionButton.Style.SURFACE, onClick = {
                presentFragment(SubmitTailorReviewScreen(o.id))
            }), LinearLayout.LayoutParams(-1, AndroidUtilities.dp(48f)).apply { bottomMargin = AndroidUtilities.dp(10f) })
        }

        // Dispute
        if (!listOf("completed", "cancelled", "disputed").contains(o.status)) {
            // Shown for every status except completed, cancelled and disputed. It is the last view
            // added, so it has no bottom margin. For example, status "shipped" with isPaid false
            // shows the pay, confirm-delivery and dispute buttons together.
            body.addView(PillActionButton(ctx, "گزارش مشکل یا ثبت اختلاف (Dispute)", PillActionButton.Style.DANGER, onClick = {
                presentFragment(OrderDisputeScreen(o.id, o.code))
            }), LinearLayout.LayoutParams(-1, AndroidUtilities.dp(48f)))
        }
    }
}
