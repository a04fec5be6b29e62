package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.StoreOrderDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView
import org.json.JSONObject

/**
 * One store order: items, amounts, payment and delivery. The seller changes its status (with the
 * post tracking code); the buyer pays an unpaid order through the gateway and confirms delivery;
 * either side cancels it before it ships. Each answer from the server redraws the order.
 */
class StoreOrderDetailScreen(private var storeOrder: StoreOrderDto) : BaseFragment() {

    private lateinit var body: LinearLayout
    private val statuses = listOf("processing" to "در حال آماده‌سازی", "shipped" to "ارسال شده", "delivered" to "تحویل شده")

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, "جزئیات سفارش فروشگاه", subtitle = storeOrder.code, onBack = { finishFragment() }))
        body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(32f))
        }
        val scroll = ScrollView(context)
        scroll.addView(body)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        render(context)
        return root
    }

    private fun row(context: Context, title: String, value: String, isAccent: Boolean = false) =
        body.addView(SettingTextCell(context).apply { bind(title, value, isAccent = isAccent) })

    private fun button(context: Context, label: String, style: PillActionButton.Style, onClick: () -> Unit) =
        body.addView(PillActionButton(context, label, style, onClick = onClick),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)).apply { topMargin = AndroidUtilities.dp(12f) })

    private fun render(context: Context) {
        val o = storeOrder
        val isSeller = o.role == "seller"
        body.removeAllViews()

        body.addView(SectionHeaderView(context, "اقلام سفارش"))
        o.items.forEach { item ->
            row(context, "${item.productTitle} (${AndroidUtilities.toPersianDigits(item.quantity.toString())} عدد)", AndroidUtilities.formatRialAsToman(item.priceRial * item.quantity))
        }

        body.addView(SectionHeaderView(context, "وضعیت و پرداخت"))
        row(context, "وضعیت سفارش", o.statusDisplay, isAccent = true)
        row(context, if (isSeller) "خریدار" else "فروشنده", "${o.counterpartyName} (@${o.counterpartyUsername})")
        row(context, "هزینه ارسال", AndroidUtilities.formatRialAsToman(o.shippingCostRial))
        row(context, "جمع کل سفارش", AndroidUtilities.formatRialAsToman(o.totalRial))
        if (isSeller) row(context, "سهم فروشنده پس از تحویل", AndroidUtilities.formatRialAsToman(o.vendorPayoutRial))
        row(context, "پرداخت", when {
            !o.isPaid -> "در انتظار پرداخت"
            o.escrowHeld -> "پرداخت‌شده • در حساب امانی نژوا"
            else -> "پرداخت‌شده"
        })
        if (o.trackingCode.isNotBlank()) row(context, "کد رهگیری پستی", o.trackingCode)
        if (o.addressSnapshot.isNotBlank()) row(context, "نشانی تحویل", o.addressSnapshot)
        row(context, "ثبت سفارش", o.createdAtLabel)

        val open = o.status !in listOf("delivered", "completed", "cancelled")
        if (isSeller && o.isPaid && open) {
            body.addView(SectionHeaderView(context, "تغییر وضعیت و ثبت ارسال مرسوله"))
            var newStatus = statuses.firstOrNull { it.first == o.status }?.first ?: statuses[0].first
            val tabs = HorizontalPillTabs(context, statuses.map { it.second }) { index -> newStatus = statuses[index].first }
            tabs.select(statuses.indexOfFirst { it.first == newStatus })
            body.addView(tabs)
            val trackingInput = AtomicInputBox(context, "کد رهگیری پستی (۲۴ رقمی)", o.trackingCode, isNumeric = true)
            body.addView(trackingInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = AndroidUtilities.dp(8f) })
            button(context, "ثبت تغییر وضعیت", PillActionButton.Style.GRADIENT) {
                val code = AndroidUtilities.normalizePhone(trackingInput.editText.text.toString())
                ApiClient.updateStoreOrderStatus(o.id, newStatus, code) { applied(context, it, "وضعیت سفارش فروشگاه به‌روزرسانی شد", "خطا در بروزرسانی وضعیت") }
            }
        }
        if (!isSeller && !o.isPaid && o.status != "cancelled") {
            button(context, "پرداخت آنلاین از طریق درگاه بانکی", PillActionButton.Style.GRADIENT) {
                ApiClient.payStoreOrder(o.id) { result ->
                    result.onSuccess { json ->
                        val url = json.optStr("payment_url").ifBlank { json.optStr("gateway_url") }
                        if (url.isNotBlank()) LaunchActivity.openExternalBrowser(url) else showToast(context, "آدرس درگاه پرداخت دریافت نشد")
                    }.onFailure { showToast(context, it.message ?: "خطا در اتصال به درگاه پرداخت") }
                }
            }
        }
        if (!isSeller && o.isPaid && open) {
            button(context, "کالا را تحویل گرفتم", PillActionButton.Style.ACCENT) {
                ApiClient.confirmStoreOrderDelivery(o.id) { applied(context, it, "تحویل سفارش تایید شد", "خطا در تایید تحویل") }
            }
        }
        if (o.status !in listOf("shipped", "delivered", "completed", "cancelled")) {
            button(context, "لغو سفارش", PillActionButton.Style.DANGER) {
                ApiClient.cancelStoreOrder(o.id) { applied(context, it, "سفارش لغو شد", "خطا در لغو سفارش") }
            }
        }
    }

    /** The server answers each action with the order as it now stands. */
    private fun applied(context: Context, result: Result<JSONObject>, done: String, failed: String) {
        result.onSuccess { json ->
            storeOrder = ApiClient.parseStoreOrderDto(json)
            CalteroStorage.saveStoreOrders(listOf(storeOrder))
            showToast(context, done)
            render(context)
        }.onFailure { showToast(context, it.message ?: failed) }
    }
}
