/*
 * Builds a right-to-left screen where the customer either confirms receipt of an order or asks for
 * a revision, and both actions send the text typed into one shared input box. The order is read
 * once from local storage to fill the header code and the amount row. Confirming calls the API
 * and, on success, marks the order completed locally and then opens the review screen. A revision
 * request closes the screen once the server accepts it, and any failure only shows a toast with
 * the error message.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class ConfirmOrderDeliveryScreen(private val orderId: Int) : BaseFragment() {

    override fun createView(context: Context): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.colorBg)
        layout.layoutDirection = View.LAYOUT_DIRECTION_RTL

        // If no stored order matches the id, the header falls back to "#" plus the id and the
        // amount row formats 0L.
        val order = CalteroStorage.getOrderById(orderId)

        layout.addView(AtomicHeaderBar(context, "تایید تحویل سفارش", order?.code ?: "#$orderId", onBackClick = { finishFragment() }))

        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))

        val cellPrice = SettingTextCell(context)
        cellPrice.bind("مبلغ آزادسازی به حساب استادکار", AndroidUtilities.formatRialAsToman(order?.finalPrice ?: 0L), false, false, false, true, false)
        container.addView(cellPrice)

        val inputFeedback = AtomicInputBox(context, "توضیحات اختیاری درباره تحویل کالا...")
        container.addView(inputFeedback, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = AndroidUtilities.dp(12f); bottomMargin = AndroidUtilities.dp(20f)
        })

        // The feedback is sent exactly as typed, without trimming, and may be empty.
        val btnAccept = PillActionButton(context, "لباس را تحویل گرفتم و کیفیت را تایید می‌کنم", PillActionButton.Style.GRADIENT, onClick = {
            val comment = inputFeedback.editText.text.toString()
            ApiClient.confirmOrderDelivery(orderId, true, comment) { result ->
                result.onSuccess {
                    // The local stage changes only after the server reports success, so a failed
                    // call leaves the stored order as it was.
                    CalteroStorage.updateOrderStage(orderId, "completed", "تکمیل و تسویه شده", "completed")
                    showToast(context, "تحویل تایید شد و وجه به حساب استادکار آزاد گردید!")
                    presentFragment(SubmitTailorReviewScreen(orderId), true)
                }.onFailure {
                    showToast(context, it.message ?: "خطا در تایید تحویل")
                }
            }
        })
        container.addView(btnAccept, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)).apply { bottomMargin = AndroidUtilities.dp(12f) })

        // Blank or whitespace-only feedback is replaced by a fixed default reason, so a revision
        // request never carries empty text.
        val btnRevise = PillActionButton(context, "گزارش مشکل یا درخواست اصلاح (بازبینی)", PillActionButton.Style.DANGER, onClick = {
            val finalComment = inputFeedback.editText.text.toString().trim().takeIf { it.isNotBlank() } ?: "نیاز به اصلاح سایز یا کیفیت دوخت"
            ApiClient.requestOrderRevision(orderId, "درخواست اصلاح", finalComment) { result ->
                result.onSuccess {
                    showToast(context, "درخواست بازبینی ثبت شد")
                    // Unlike confirmation, this path leaves local storage untouched, so the stored
                    // stage stays unchanged after a revision request.
                    finishFragment()
                }.onFailure { showToast(context, it.message ?: "خطا") }
            }
        })
        container.addView(btnRevise, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50f)))

        layout.addView(container)
        return layout
    }
}
