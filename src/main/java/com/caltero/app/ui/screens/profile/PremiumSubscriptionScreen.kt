package com.caltero.app.ui.screens.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optBoolSafe
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.PremiumPlanDto
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView

/**
 * Premium plans from the server; the chosen plan is bought from the wallet (active at once) or
 * through the gateway's page in the browser (active once the gateway reports it paid).
 */
class PremiumSubscriptionScreen : BaseFragment() {

    private var plans: List<PremiumPlanDto> = emptyList()
    private var selectedPlanId = ""
    /** Index 0 of the pay-method pills is the wallet, index 1 the gateway. */
    private var payMethod = "wallet"
    private lateinit var plansContainer: LinearLayout
    private lateinit var statusCell: SettingTextCell

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, "اشتراک پریمیوم نژوا", subtitle = "نشان ویژه و نمایش بیشتر در فید", onBack = { finishFragment() }))

        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }
        statusCell = SettingTextCell(context)
        bindStatus()
        col.addView(statusCell)

        col.addView(SectionHeaderView(context, "پلن‌های اشتراک"))
        plansContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        col.addView(plansContainer)

        col.addView(SectionHeaderView(context, "روش پرداخت"))
        col.addView(HorizontalPillTabs(context, listOf("پرداخت از کیف‌پول", "درگاه بانکی زرین‌پال")) { index ->
            payMethod = if (index == 0) "wallet" else "gateway"
        })

        col.addView(PillActionButton(context, "خرید اشتراک", PillActionButton.Style.GRADIENT, onClick = {
            if (selectedPlanId.isBlank()) { showToast(context, "پلنی انتخاب نشده"); return@PillActionButton }
            ApiClient.subscribePremium(selectedPlanId, payMethod) { result ->
                result.onSuccess { json ->
                    val payUrl = json.optStr("payment_url").ifBlank { json.optStr("gateway_url") }
                    if (payUrl.isNotBlank()) {
                        LaunchActivity.openExternalBrowser(payUrl)
                    } else {
                        ApiClient.isPremiumUser = json.optBoolSafe("is_premium", json.optBoolSafe("is_active", true))
                        bindStatus()
                        showToast(context, "اشتراک پریمیوم با موفقیت فعال شد.")
                    }
                }.onFailure { showToast(context, it.message ?: "خطا در خرید اشتراک") }
            }
        }), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)).apply { topMargin = AndroidUtilities.dp(18f) })

        val scroll = ScrollView(context)
        scroll.addView(col)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        ApiClient.fetchPremiumPlans { result ->
            result.onSuccess { list ->
                plans = list
                // The featured plan is chosen first, else the first one.
                selectedPlanId = (list.firstOrNull { it.featured } ?: list.firstOrNull())?.id ?: ""
                renderPlans(context)
            }.onFailure { showToast(context, it.message ?: "خطا در دریافت پلن‌ها") }
        }
        return root
    }

    private fun bindStatus() =
        statusCell.bind("وضعیت اشتراک", if (ApiClient.isPremiumUser) "اشتراک فعال است" else "هنوز اشتراک فعالی ندارید", isAccent = ApiClient.isPremiumUser)

    private fun renderPlans(context: Context) {
        plansContainer.removeAllViews()
        plans.forEach { plan ->
            val cell = SettingTextCell(context)
            val discount = if (plan.discountLabel.isNotBlank()) " • ${plan.discountLabel}" else ""
            cell.bind("${plan.title}$discount", AndroidUtilities.formatRialAsToman(plan.priceRial), isAccent = plan.id == selectedPlanId)
            cell.setOnClickListener {
                selectedPlanId = plan.id
                renderPlans(context)
            }
            plansContainer.addView(cell)
        }
    }
}
