/*
 * Builds a right-to-left form for opening a dispute on one order: a header with back navigation,
 * an info banner, a single-choice list of reasons, a multiline description box and a submit
 * button. The chosen reason lives in one field. Each reason cell's click handler rewrites that
 * field and redraws every cell, and the submit handler reads it along with the trimmed
 * description. The dispute is sent through ApiClient. Only after the server reports success is the
 * local order record moved to the disputed stage and the screen closed.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView

/**
 * Screen for filing an order dispute; the escrowed amount stays held while it is reviewed.
 */
class OrderDisputeScreen(val orderId: Int, private val orderCode: String) : BaseFragment() {

    /**
     * The order of this list is relied on: the click handler rebinds cells by index, so
     * reasonCells must be filled in this same order. The chosen string itself is sent as the
     * dispute reason.
     */
    private val reasons = listOf(
        "عدم مطابقت سایز یا طرح",
        "تاخیر بیش از حد مجاز در دوخت و تحویل",
        "کیفیت نامناسب پارچه، نخ یا دوخت",
        "نرسیدن مرسوله یا آسیب در ارسال",
        "سایر موارد اختلاف"
    )
    /**
     * Starts on the first reason, so a submission always carries a reason even if the user never
     * taps a cell.
     */
    private var selectedReason = reasons[0]

    /**
     * Assigned inside createView. The submit handler reads it only after that assignment, because
     * the button is created later in the same method.
     */
    private lateinit var descInput: AtomicInputBox

    override fun createView(context: Context): View {
        val wrapper = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        val header = AtomicHeaderBar(
            context = context,
            title = "ثبت اختلاف و داوری نژوا",
            subtitle = "پرونده سفارش $orderCode",
            onBackClick = { finishFragment() }
        )
        wrapper.addView(header)

        val scroll = ScrollView(context)
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }

        val info = TextView(context).apply {
            text = "با باز شدن پرونده اختلاف، وجه امانی نزد نژوا تا زمان بررسی کامل کارشناسان و صدور رای مسدود باقی می‌ماند."
            typeface = AndroidUtilities.fontMedium
            textSize = 13f
            setTextColor(Theme.colorAccentLight)
            setBackgroundColor(Theme.colorSurface)
            setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(12f), AndroidUtilities.dp(14f), AndroidUtilities.dp(12f))
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner spans the form width and
        // sizes to its text.
        form.addView(info, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })

        form.addView(SectionHeaderView(context, "علت ثبت اختلاف"))
        // Filled in the same order as reasons, so reasonCells[idx] always shows reasons[idx]. The
        // click handlers depend on this pairing.
        val reasonCells = mutableListOf<SettingTextCell>()
        reasons.forEach { r ->
            val cell = SettingTextCell(context).apply {
                bind(r, "", true, r == selectedReason)
                // A tap updates the shared field and then rebinds every cell, so exactly one shows
                // as selected. For example, tapping the third cell passes true only to
                // reasonCells[2].
                setOnClickListener {
                    selectedReason = r
                    reasonCells.forEachIndexed { idx, c ->
                        c.bind(reasons[idx], "", true, reasons[idx] == selectedReason)
                    }
                }
            }
            reasonCells.add(cell)
            form.addView(cell)
        }

        descInput = AtomicInputBox(
            context = context,
            hint = "توضیحات دقیق مشکل و مستندات...",
            isMultiline = true
        )
        form.addView(descInput, LinearLayout.LayoutParams(-1, -2).apply { topMargin = AndroidUtilities.dp(14f); bottomMargin = AndroidUtilities.dp(18f) })

        val submitBtn = PillActionButton(
            context = context,
            text = "ثبت رسمی اختلاف در داوری نژوا",
            style = PillActionButton.Style.DANGER,
            onClick = {
                val desc = descInput.editText.text.toString().trim()
                if (desc.length < 10) {
                    // The length check runs on the trimmed text, so "   abc   " counts as 3
                    // characters and is rejected. The early return skips the network call
                    // entirely.
                    showToast(context, "لطفاً شرح کاملی از مشکل (حداقل ۱۰ کاراکتر) بنویسید")
                    return@PillActionButton
                }
                ApiClient.submitDispute(orderId, selectedReason, desc) { res ->
                    res.onSuccess {
                        // Local storage changes only inside the success branch. On failure the
                        // stored order is left as it was and the screen stays open for another
                        // attempt.
                        CalteroStorage.updateOrderStage(orderId, "disputed", "در دست بررسی اختلاف", "disputed")
                        showToast(context, "پرونده اختلاف با موفقیت ثبت شد")
                        finishFragment()
                    }.onFailure { showToast(context, it.message ?: "خطا در ثبت اختلاف") }
                }
            }
        )
        form.addView(submitBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))

        scroll.addView(form)
        // A height of 0 with weight 1 makes the scroll area take all the space left below the
        // header.
        wrapper.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        return wrapper
    }
}
