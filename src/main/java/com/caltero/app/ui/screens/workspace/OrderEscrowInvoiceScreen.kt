/*
 * Shows a right-to-left payment screen for one order, reading the order from CalteroStorage once
 * when the view is built. It shows the invoice total and the cached wallet balance, then offers
 * two payment paths through ApiClient. The wallet payment closes the screen on success. The
 * gateway payment asks the server for a URL and opens it in an external browser. Neither path
 * writes to local storage here.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.PillActionButton

/**
 * Invoice and escrow payment screen for an order.
 */
class OrderEscrowInvoiceScreen(private val orderId: Int) : BaseFragment() {

    override fun createView(context: Context): View {
        val wrapper = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // Looked up once per view creation. If the order is missing, the total falls back to 0 and
        // the code is built from the id; for example, id 42 becomes "#42", so the screen still
        // renders.
        val order = CalteroStorage.getOrderById(orderId)
        // The value is treated as rials and converted for display by formatRialAsToman.
        val bid = order?.finalPrice ?: 0L
        val orderCode = order?.code ?: "#$orderId"
        val header = AtomicHeaderBar(
            context = context,
            title = "فاکتور و پرداخت امن (امانی)",
            subtitle = orderCode,
            onBackClick = { finishFragment() }
        )
        wrapper.addView(header)

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        val billCell = SettingTextCell(context).apply {
            bind("مبلغ کل فاکتور دوخت", AndroidUtilities.formatRialAsToman(bid), isAccent = true)
        }
        container.addView(billCell)

        // Cached wallet balance
        val balanceCell = SettingTextCell(context).apply {
            // Read once at build time and not refreshed. Nothing compares it with the bill before
            // paying, so insufficient funds appear only as a failure from the wallet call.
            bind("موجودی کیف‌پول نژوا", AndroidUtilities.formatRialAsToman(CalteroStorage.walletSummaryCache.balanceRial))
        }
        container.addView(balanceCell)

        val infoText = TextView(context).apply {
            text = "مبلغ سفارش تا زمان تحویل کالا و تایید نهایی شما در حساب امانی نژوا محفوظ می‌ماند."
            typeface = AndroidUtilities.fontRegular
            textSize = 13f
            setTextColor(Theme.colorTextSecondary)
            setPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(12f), AndroidUtilities.dp(8f), AndroidUtilities.dp(20f))
        }
        container.addView(infoText)

        // 1. Wallet Hold Payment Button
        val walletPayBtn = PillActionButton(
            context = context,
            text = "پرداخت مستقیم از کیف‌پول نژوا",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                ApiClient.payOrderWallet(orderId, "full") { res ->
                    res.onSuccess {
                        // Both buttons pass "full" as the payment mode. On success the screen
                        // closes. On failure it stays open and shows the server message, or a
                        // fallback when the message is null.
                        showToast(context, "مبلغ فاکتور با موفقیت از کیف‌پول پرداخت و در امانت قفل شد")
                        finishFragment()
                    }.onFailure { showToast(context, it.message ?: "خطا یا موجودی ناکافی کیف‌پول") }
                }
            }
        )
        container.addView(walletPayBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)).apply { bottomMargin = AndroidUtilities.dp(12f) })

        // 2. Gateway Online Payment Button
        val gatewayPayBtn = PillActionButton(
            context = context,
            text = "پرداخت آنلاین از طریق درگاه بانکی",
            style = PillActionButton.Style.ACCENT,
            onClick = {
                ApiClient.startOrderGatewayPayment(orderId, "full") { res ->
                    res.onSuccess { json ->
                        val paymentUrl = json.optStr("payment_url").ifBlank { json.optStr("gateway_url") }
                        // payment_url is preferred and gateway_url is used only when it is blank.
                        // A response carrying only gateway_url opens that value, and a response
                        // with both blank shows a toast instead.
                        if (paymentUrl.isNotBlank()) {
                            // The screen is not finished after the browser opens, so the user
                            // returns to the same invoice. Completion of the gateway payment is
                            // not observed here.
                            LaunchActivity.openExternalBrowser(paymentUrl)
                        } else {
                            showToast(context, "آدرس درگاه پرداخت دریافت نشد")
                        }
                    }.onFailure { showToast(context, it.message ?: "خطا در اتصال به درگاه پرداخت") }
                }
            }
        )
        // The gateway button is 52dp tall, slightly shorter than the 54dp wallet button above it.
        container.addView(gatewayPayBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(52f)))

        // The container is added with no scroll view and no weight, so it wraps its content height
        // below the header.
        wrapper.addView(container)
        return wrapper
    }
}
