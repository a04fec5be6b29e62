/*
 * Shows a right-to-left form for recording how an order was shipped, then sends it to the server.
 * The tab strip writes the chosen shipping method into `method`, and the two input boxes hold the
 * carrier name and the tracking code. The submit button reads all three when it is tapped and
 * calls `ApiClient.createOrderShipment`. On success the tracking code is stored locally and the
 * screen closes; on failure an error toast is shown and the form stays open for another try.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton

class SubmitShippingTrackingScreen(private val orderId: Int) : BaseFragment() {
    /**
     * The default matches tab index 0, so this value is sent if the user never taps a tab.
     */
    private var method = "post_pishtaz"

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.colorBg); layoutDirection = View.LAYOUT_DIRECTION_RTL }
        AtomicHeaderBar(context, "ثبت ارسال و کد رهگیری", onBackClick = { finishFragment() }).also { root.addView(it) }
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f)) }
        // Index 1 maps to "tipax" and index 2 to "courier"; any other index falls back to
        // "post_pishtaz".
        content.addView(HorizontalPillTabs(context, listOf("پست پیشتاز", "تیپاکس", "پیک شهری")) { n -> method = when (n) { 1 -> "tipax"; 2 -> "courier"; else -> "post_pishtaz" } })
        // Despite its name, this box holds the carrier name, which is sent without trimming next
        // to the method.
        val trackingInput = AtomicInputBox(context, "نام شرکت حمل\u200cونقل", "شرکت ملی پست").also { content.addView(it, LinearLayout.LayoutParams(-1, -2).apply { topMargin = AndroidUtilities.dp(12f); bottomMargin = AndroidUtilities.dp(10f) }) }
        val codeInput = AtomicInputBox(context, "کد رهگیری ۲۴ رقمی مرسوله").also { content.addView(it, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(18f) }) }
        content.addView(PillActionButton(context, "ثبت و ارسال اطلاعیه برای مشتری", PillActionButton.Style.GRADIENT) {
            val tracking = codeInput.editText.text.toString().trim()
            // Only the trimmed length is checked, and it must be at least 4 characters. For
            // example, " 12 " trims to "12" with length 2, so a toast is shown and no request is
            // made.
            if (tracking.length < 4) { showToast(context, "کد رهگیری معتبر وارد کنید"); return@PillActionButton }
            ApiClient.createOrderShipment(orderId, method, trackingInput.editText.text.toString(), tracking) { result ->
                result.fold({ CalteroStorage.updateOrderTracking(orderId, tracking); showToast(context, "کد رهگیری با موفقیت ثبت شد"); finishFragment() }, { showToast(context, it.message ?: "خطا در ثبت ارسال") })
            }
        }, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))
        root.addView(content)
        return root
    }
}
