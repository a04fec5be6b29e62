/*
 * Lets a tailor view and act on one order. It builds a header and a scrolling body, renders the
 * cached order at once, and then fetches fresh detail from the server. Each successful fetch
 * rebuilds the body through render, which shows order info and action buttons chosen by status.
 * The accept and confirm actions call the API and then refetch, so the body follows the new
 * status. Because body is lateinit and assigned in createView, loadDetail and render must only run
 * after createView.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.OrderDetailDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView
import com.caltero.app.ui.screens.chat.OrderChatScreen
import com.caltero.app.ui.screens.profile.UserProfileScreen

/**
 * orderId drives the cache lookup, every fetch and the header subtitle.
 */
class TailorOrderManageScreen(private val orderId: Int) : BaseFragment() {
    /**
     * Holds the latest server result. It stays null until a fetch succeeds, even when the cached
     * order has already been rendered.
     */
    private var detail: OrderDetailDto? = null
    /**
     * Container that render empties and refills on each call.
     */
    private lateinit var body: LinearLayout

    override fun createView(context: Context): View {
        val ctx = context
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.colorBg); layoutDirection = View.LAYOUT_DIRECTION_RTL }

        root.addView(AtomicHeaderBar(ctx, "مدیریت کارگاه و سفارش", "کد #$orderId", onBackClick = { finishFragment() }))

        val scroll = ScrollView(ctx)
        val wrap = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f)) }
        body = wrap
        scroll.addView(wrap)
        // A height of 0 with weight 1 makes the scroll view take all the space left below the
        // header.
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0).apply { weight = 1f })

        // Show the locally stored order right away, then refresh it from the server.
        val stored = CalteroStorage.getOrderById(orderId)
        if (stored != null) render(ctx, OrderDetailDto(stored))
        // Runs whether or not a cached order exists. If there is no cache and the fetch fails, the
        // body stays empty.
        loadDetail(ctx)
        return root
    }

    /**
     * On failure the callback does nothing, so the last rendered content stays. On success the
     * order is written back to storage before the body is rebuilt.
     */
    private fun loadDetail(ctx: Context) {
        ApiClient.fetchOrderDetail(orderId) { res ->
            res.getOrNull()?.let {
                detail = it
                CalteroStorage.saveOrders(listOf(it.order), false)
                render(ctx, it)
            }
        }
    }

    private fun render(ctx: Context, d: OrderDetailDto) {
        // Clearing first stops views from piling up, because render runs up to twice on open
        // (cache, then fetch) and again after each successful action.
        body.removeAllViews()
        val order = d.order

        val infoCell = SettingTextCell(ctx)
        infoCell.bind("سفارش", "${order.title} (${order.code})")
        body.addView(infoCell)

        val counterpartyCell = SettingTextCell(ctx)
        counterpartyCell.bind("مشتری", "${order.counterpartyName} (@${order.counterpartyUsername})")
        // A blank username makes the tap do nothing, even though the cell is clickable.
        counterpartyCell.setOnClickListener { if (order.counterpartyUsername.isNotBlank()) presentFragment(UserProfileScreen(order.counterpartyUsername)) }
        body.addView(counterpartyCell)

        val priceCell = SettingTextCell(ctx)
        // The price goes through formatRialAsToman. The boolean flags are passed to bind exactly
        // as given.
        priceCell.bind("اجرت توافقی (امانی)", AndroidUtilities.formatRialAsToman(order.finalPrice), false, false, false, true, false)
        body.addView(priceCell)

        val statusCell = SettingTextCell(ctx)
        statusCell.bind("وضعیت فعلی", order.statusDisplay)
        body.addView(statusCell)

        // The description view is added only when there is text, so an empty description leaves no
        // gap.
        if (order.description.isNotBlank()) {
            body.addView(TextView(ctx).apply { 
                text = order.description
                typeface = AndroidUtilities.fontRegular
                this.textSize = 13.5f
                setTextColor(Theme.colorTextSecondary)
                setPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(12f))
            })
        }

        body.addView(SectionHeaderView(ctx, "اقدامات خیاط"))

        // The accept button appears only while the status is pending or waiting_tailor.
        if (order.status in listOf("pending", "waiting_tailor")) {
            body.addView(PillActionButton(ctx, "پذیرش سفارش و شروع کار", PillActionButton.Style.GRADIENT, onClick = {
                ApiClient.acceptOrder(order.id) { r ->
                    r.exceptionOrNull()?.let { showToast(ctx, it.message ?: "خطا در پذیرش سفارش") }; if (r.isSuccess) {
                        // On success the screen refetches, so the shown status and buttons follow
                        // what the server returns.
                        showToast(ctx, "سفارش پذیرفته شد")
                        loadDetail(ctx)
                    }
                }
            }).also { it.layoutParams = LinearLayout.LayoutParams(-1, AndroidUtilities.dp(50f)).apply { bottomMargin = AndroidUtilities.dp(10f) } })
        }

        // The confirm button appears only in the agreement status.
        if (order.status == "agreement") {
            body.addView(PillActionButton(ctx, "تایید نهایی توافق\u200cنامه سفارش", PillActionButton.Style.ACCENT, onClick = {
                ApiClient.confirmAgreementOrder(order.id) { r ->
                    r.exceptionOrNull()?.let { showToast(ctx, it.message ?: "خطا") }; if (r.isSuccess) {
                        showToast(ctx, "توافق تایید شد")
                        // As with accept, a refetch after success re-renders the actions.
                        loadDetail(ctx)
                    }
                }
            }).also { it.layoutParams = LinearLayout.LayoutParams(-1, AndroidUtilities.dp(48f)).apply { bottomMargin = AndroidUtilities.dp(10f) } })
        }

        // This button and the shipping button below appear for every status. Each passes the order
        // id to its own screen.
        body.addView(PillActionButton(ctx, "ارسال گزارش پیشرفت + عکس کارگاه", PillActionButton.Style.ACCENT, onClick = {
            presentFragment(UpdateSewingStageScreen(order.id))
        }).also { it.layoutParams = LinearLayout.LayoutParams(-1, AndroidUtilities.dp(50f)).apply { bottomMargin = AndroidUtilities.dp(10f) } })

        body.addView(PillActionButton(ctx, "ثبت ارسال و کد رهگیری مرسوله", PillActionButton.Style.SURFACE, onClick = {
            presentFragment(SubmitShippingTrackingScreen(order.id))
        }).also { it.layoutParams = LinearLayout.LayoutParams(-1, AndroidUtilities.dp(48f)).apply { bottomMargin = AndroidUtilities.dp(10f) } })

        // The chat button needs a positive counterparty id or a non-blank username. Both values go
        // to openChatRoom.
        if (order.counterpartyId > 0 || order.counterpartyUsername.isNotBlank()) {
            body.addView(PillActionButton(ctx, "چت مستقیم با مشتری", PillActionButton.Style.SURFACE, onClick = {
                ApiClient.openChatRoom(order.counterpartyId, order.counterpartyUsername) { r ->
                    r.getOrNull()?.let { d ->
                        CalteroStorage.saveDialogs(listOf(d), false)
                        // The returned dialog is saved to storage before its roomId opens the
                        // chat. A failed call shows nothing to the user.
                        presentFragment(OrderChatScreen(d.roomId))
                    }
                }
            }).also { it.layoutParams = LinearLayout.LayoutParams(-1, AndroidUtilities.dp(48f)) })
        }
    }
}
