/*
 * Shows an agreement's summary line and six stage rows, and lets the user approve each stage and
 * then turn the agreement into an order. Tapping a row sends that stage's key to the server; on
 * success the returned agreement replaces agr and render rebuilds the status line and all rows
 * from it. The button at the bottom asks the server to crystallize the agreement and opens the
 * order screen when a positive order id comes back. createView must run before render, because
 * render writes into the lateinit views that createView creates.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AgreementDto
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.PillActionButton

/**
 * Six-stage digital agreement screen where each stage is signed off separately.
 */
class AgreementSignScreen(private var agr: AgreementDto) : BaseFragment() {

    private lateinit var statusTv: TextView
    private lateinit var stagesContainer: LinearLayout

    /**
     * Each pair holds the stage key sent to approveAgreementStage and the title shown on its row;
     * list order sets row order on screen.
     */
    private val stageKeys = listOf(
        "scope_of_work" to "۱. محدوده و شرح کار دوخت",
        "technical_specs" to "۲. مشخصات فنی، پارچه و نخ",
        "financial_terms" to "۳. شرایط مالی و پرداخت امانی",
        "timeline_milestones" to "۴. زمان‌بندی تحویل مراحل",
        "shipping_and_terms" to "۵. شرایط ارسال و بازبینی",
        "final_signoff" to "۶. امضای دیجیتال نهایی طرفین"
    )

    override fun createView(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // The subtitle takes agr.title once, when the view is created; later renders do not update
        // the header.
        layout.addView(AtomicHeaderBar(context, "سند توافق ۶ مرحله‌ای", agr.title, onBack = { finishFragment() }))

        val scrollView = ScrollView(context)
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }

        // Status line
        statusTv = TextView(context).apply {
            typeface = AndroidUtilities.fontBold
            textSize = 14f
            setTextColor(Theme.colorAccentLight)
            setPadding(0, 0, 0, AndroidUtilities.dp(12f))
        }
        container.addView(statusTv)

        // Stages container
        stagesContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        container.addView(stagesContainer)

        // Turn the agreement into a formal order; the server rejects it until all stages are approved
        val crystallizeBtn = PillActionButton(
            context = context,
            text = "نهایی‌سازی و تبدیل توافق به سفارش رسمی",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                ApiClient.crystallizeAgreement(agr.id) { res ->
                    res.fold(
                        onSuccess = { orderObj ->
                            val orderId = orderObj.optIntSafe("order_id", 0)
                            showToast(context, "سفارش رسمی با موفقیت ایجاد شد!")
                            if (orderId > 0) {
                                presentFragment(CustomerOrderDetailScreen(orderId), true)
                            } else {
                                // Reached when the response has no positive order_id; 0 is the
                                // default passed to optIntSafe above, so a missing id lands here.
                                finishFragment()
                            }
                        },
                        onFailure = { err ->
                            showToast(context, err.message ?: "هر دو طرف باید تمام ۶ مرحله را تایید کنند")
                        }
                    )
                }
            }
        )
        container.addView(
            crystallizeBtn,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)).apply {
                topMargin = AndroidUtilities.dp(18f)
            }
        )

        scrollView.addView(container)
        // A height of 0 with weight 1 lets the scroll view take all the height left under the
        // header.
        layout.addView(scrollView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // The first render fills the status line and the stage rows from the agreement passed to
        // the constructor.
        render(context)
        return layout
    }

    /**
     * Called once from createView and again after every successful stage approval, so it must
     * rebuild every row it owns.
     */
    private fun render(context: Context) {
        statusTv.text = "مبلغ کل: ${AndroidUtilities.formatRialAsToman(agr.totalPriceRial)}  •  مدت: ${AndroidUtilities.toPersianDigits(agr.estimatedDays.toString())} روز  •  وضعیت: ${agr.statusDisplay}"

        // Without clearing first, each re-render would append another six rows under the old ones.
        stagesContainer.removeAllViews()

        stageKeys.forEach { (key, title) ->
            val cell = SettingTextCell(context).apply {
                bind(title, "برای امضا و تایید این بند ضربه بزنید")
                setOnClickListener {
                    // The server returns the updated agreement, which replaces agr before the rows
                    // are rebuilt; title is captured per row so the toast names the stage that was
                    // signed.
                    ApiClient.approveAgreementStage(agr.id, key) { res ->
                        res.fold(
                            onSuccess = { updated ->
                                agr = updated
                                render(context)
                                showToast(context, "بند «$title» امضا شد")
                            },
                            onFailure = { err ->
                                showToast(context, err.message ?: "خطا در تایید بند")
                            }
                        )
                    }
                }
            }
            stagesContainer.addView(cell)
        }
    }
}
