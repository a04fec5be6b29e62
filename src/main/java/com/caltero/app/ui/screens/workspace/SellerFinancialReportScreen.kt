/*
 * Builds a right-to-left report screen with a seller's store and tailoring earnings and their
 * wallet balance. createView adds a header bar and a scrollable body, shows a loading message
 * through renderLoading, then requests the tailor dashboard. On success the body is cleared and
 * refilled with section headers and text cells read from the response's "stats" object. On failure
 * a toast shows the error message. The wallet row is read from locally cached storage, not from
 * the dashboard response.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optLongSafe
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.SectionHeaderView

/**
 * SellerFinancialReportScreen - Detailed store revenue and wallet analytics.
 */
class SellerFinancialReportScreen : BaseFragment() {
    /**
     * Assigned inside createView before renderLoading and the dashboard callback touch it; reading
     * it earlier throws because it is lateinit.
     */
    private lateinit var body: LinearLayout

    override fun createView(context: Context): View {
        val rootLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        rootLayout.addView(AtomicHeaderBar(
            context = context,
            title = "گزارش مالی فروشنده و خیاط",
            subtitle = "آمار واقعی تسویه و موجودی حساب",
            onBackClick = { finishFragment() }
        ))

        val scroll = ScrollView(context)
        body = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        scroll.addView(body)
        // A height of 0 with weight 1 makes the scroll area take all vertical space left under the
        // header bar.
        rootLayout.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // The loading text stays on screen until a successful response replaces it, so it also
        // remains after a failure or when the response has no "stats" object.
        renderLoading(context)

        // Load live performance data
        ApiClient.fetchTailorDashboard { result ->
            result.fold(
                onSuccess = { obj ->
                    val stats = obj.optJSONObject("stats") ?: return@fold
                    body.removeAllViews()

                    // Store Sales Section
                    body.addView(SectionHeaderView(context, "درآمد و گردش مالی فروشگاه"))
                    body.addView(SettingTextCell(context).apply {
                        // A missing "store_revenue" value falls back to 0, which is then formatted
                        // as a Toman amount rather than hidden.
                        bind("درآمد تکمیل‌شده فروشگاه", AndroidUtilities.formatRialAsToman(stats.optLongSafe("store_revenue", 0)), false, false, false, true, false)
                    })
                    body.addView(SettingTextCell(context).apply {
                        // Counts are turned into strings before digit conversion, so a missing key
                        // shows as a Persian zero.
                        bind("سفارش‌های فروشگاهی در انتظار ارسال", AndroidUtilities.toPersianDigits(stats.optIntSafe("store_orders_pending", 0).toString()))
                    })

                    // Tailoring workshop earnings
                    body.addView(SectionHeaderView(context, "درآمد و وضعیت کارگاه دوخت"))
                    body.addView(SettingTextCell(context).apply {
                        bind("کل درآمد دوخت تکمیل‌شده", AndroidUtilities.formatRialAsToman(stats.optLongSafe("revenue", 0)), false, false, false, true, false)
                    })
                    body.addView(SettingTextCell(context).apply {
                        bind("مبلغ قفل‌شده در امانت (در حال کار)", AndroidUtilities.formatRialAsToman(stats.optLongSafe("escrow_held", 0)))
                    })
                    body.addView(SettingTextCell(context).apply {
                        // The " سفارش" suffix is appended after digit conversion, so only the
                        // number itself is localized.
                        bind("کل سفارش‌های دوخت تکمیل‌شده", AndroidUtilities.toPersianDigits(stats.optIntSafe("completed", 0).toString()) + " سفارش")
                    })
                    body.addView(SettingTextCell(context).apply {
                        bind("سفارش‌های در حال دوخت", AndroidUtilities.toPersianDigits(stats.optIntSafe("in_progress", 0).toString()) + " سفارش")
                    })

                    // Financial Balance / Wallet
                    body.addView(SectionHeaderView(context, "کیف‌پول"))
                    val user = CalteroStorage.walletSummaryCache // Cached wallet balance
                    body.addView(SettingTextCell(context).apply {
                        // The balance comes from the storage cache, so it reflects the last stored
                        // wallet summary and may differ from the server figures shown above it.
                        bind("موجودی قابل برداشت در کیف‌پول", AndroidUtilities.formatRialAsToman(user.balanceRial), false, false, false, true, false)
                    })
                },
                onFailure = { e ->
                    showToast(context, e.message ?: "خطا در دریافت گزارش مالی")
                }
            )
        }

        // The view is returned right away; the report cells are added later, when the dashboard
        // callback runs.
        return rootLayout
    }

    /**
     * Requires body to be already created, because the message is added to it rather than to the
     * root layout.
     */
    private fun renderLoading(context: Context) {
        val loading = TextView(context).apply {
            text = "در حال دریافت گزارش مالی از سرور..."
            typeface = AndroidUtilities.fontRegular
            setTextColor(Theme.colorTextSecondary)
            gravity = Gravity.CENTER
            // Only top padding is set, which places the message 40 dp below the header bar.
            setPadding(0, AndroidUtilities.dp(40f), 0, 0)
        }
        body.addView(loading)
    }
}
