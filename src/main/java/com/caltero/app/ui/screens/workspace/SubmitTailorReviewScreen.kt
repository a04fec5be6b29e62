/*
 * Lets the user rate an order from 1 to 5 stars and leave a written review. A tab strip sets
 * `score`, and a multiline box collects the review text. The button sends both through
 * `ApiClient.submitOrderRating`. On success it shows a toast and closes the screen; on failure it
 * shows the error message and the screen stays open.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton

class SubmitTailorReviewScreen(private val orderId: Int) : BaseFragment() {
    /**
     * A score of 5 matches the first tab, so it is sent if the user never changes the selection.
     */
    private var score = 5

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.colorBg); layoutDirection = View.LAYOUT_DIRECTION_RTL }
        AtomicHeaderBar(context, "ثبت امتیاز و نظر سفارش", onBackClick = { finishFragment() }).also { root.addView(it) }
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f)) }
        // The tabs run from 5 stars down to 1, so index n becomes 5 - n: index 0 gives 5 and index
        // 4 gives 1.
        content.addView(HorizontalPillTabs(context, listOf("۵ ستاره", "۴ ستاره", "۳ ستاره", "۲ ستاره", "۱ ستاره")) { n -> score = 5 - n })
        val review = AtomicInputBox(context, "نظر شما درباره ظرافت دوخت، خوش‌قولی و برخورد خیاط...", multiline = true).apply { content.addView(this, LinearLayout.LayoutParams(-1, -2).apply { topMargin = AndroidUtilities.dp(14f); bottomMargin = AndroidUtilities.dp(20f) }) }
        content.addView(PillActionButton(context, "ثبت نهایی نظر", PillActionButton.Style.GRADIENT) {
            // The review text is sent as typed, untrimmed and possibly empty, because no local
            // check is made before the request.
            ApiClient.submitOrderRating(orderId, score, review.editText.text.toString()) { result -> result.fold({ showToast(context, "امتیاز شما با موفقیت ثبت شد!"); finishFragment() }, { showToast(context, it.message ?: "خطا در ثبت نظر") }) }
        }, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))
        root.addView(content)
        return root
    }
}
