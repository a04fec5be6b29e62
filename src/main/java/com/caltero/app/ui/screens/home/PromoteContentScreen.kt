package com.caltero.app.ui.screens.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView

/**
 * Promotes the user's own post (or, with [isProduct], product) [targetId] in the feed: a number of
 * target views, paid from the wallet when the campaign is placed.
 */
class PromoteContentScreen(
    private val targetId: Int,
    private val contentTitle: String,
    private val isProduct: Boolean = false
) : BaseFragment() {

    private val viewOptions = listOf(1000, 2500, 5000, 10000)
    private var targetViews = viewOptions[0]

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, if (isProduct) "تبلیغ محصول در فید" else "ارتقا و تبلیغ پست در فید",
            subtitle = contentTitle, onBack = { finishFragment() }))

        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        col.addView(SectionHeaderView(context, "تعداد بازدید هدف"))
        val costCell = SettingTextCell(context)
        fun bindCost() = costCell.bind("هزینه کمپین (کسر از کیف‌پول)", AndroidUtilities.formatRialAsToman(targetViews * VIEW_PRICE_RIAL), isAccent = true)
        col.addView(HorizontalPillTabs(context, viewOptions.map { "${AndroidUtilities.toPersianDigits(it.toString())} بازدید" }) { index ->
            targetViews = viewOptions[index]
            bindCost()
        })
        bindCost()
        col.addView(costCell)
        col.addView(SettingTextCell(context).apply {
            bind("موجودی کیف‌پول نژوا", AndroidUtilities.formatRialAsToman(CalteroStorage.walletSummaryCache.balanceRial), showDivider = false)
        })

        val captionInput = AtomicInputBox(context, "متن کوتاه تبلیغ (اختیاری)", isMultiline = true)
        col.addView(captionInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = AndroidUtilities.dp(12f) })

        col.addView(TextView(context).apply {
            text = "تبلیغ تا رسیدن به تعداد بازدید هدف در فید نژوا نمایش داده می‌شود."
            typeface = AndroidUtilities.fontRegular
            textSize = 13f
            setTextColor(Theme.colorTextSecondary)
            setPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(12f), AndroidUtilities.dp(8f), AndroidUtilities.dp(16f))
        })

        col.addView(PillActionButton(context, "پرداخت از کیف‌پول و شروع تبلیغ", PillActionButton.Style.GRADIENT, onClick = {
            ApiClient.promoteContent(
                adType = if (isProduct) "promoted_product" else "promoted_post",
                targetViews = targetViews,
                postId = if (isProduct) 0 else targetId,
                productId = if (isProduct) targetId else 0,
                title = contentTitle,
                caption = captionInput.editText.text.toString().trim()
            ) { result ->
                result.onSuccess {
                    showToast(context, "کمپین تبلیغ با موفقیت ثبت شد")
                    finishFragment()
                }.onFailure { showToast(context, it.message ?: "خطا در ثبت تبلیغ") }
            }
        }), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)))

        root.addView(col)
        return root
    }

    private companion object {
        /** The price of one view, as the ads center prices its campaigns (50 toman). */
        const val VIEW_PRICE_RIAL = 500L
    }
}
