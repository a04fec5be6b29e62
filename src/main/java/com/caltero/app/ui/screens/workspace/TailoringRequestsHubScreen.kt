package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.HorizontalPillTabs

/**
 * مناقصات دوخت: درخواست‌های باز (برای خیاط‌ها)، درخواست‌های من (کارفرما) و توافق‌نامه‌ها.
 * [tab] is the tab opened first: 0 open requests, 1 my requests, 2 agreements.
 */
class TailoringRequestsHubScreen(private var tab: Int = 0) : BaseFragment() {

    private lateinit var listContainer: LinearLayout

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(
            context = context,
            title = "مناقصات و توافق‌ها",
            subtitle = "درخواست دوخت، پیشنهاد خیاط‌ها، مذاکره و توافق‌نامه",
            leftActionText = "درخواست جدید +",
            onBack = { finishFragment() },
            onAction = { presentFragment(CreateTailoringRequestScreen { load(context) }) },
        ))
        val tabs = HorizontalPillTabs(context, listOf("درخواست‌های باز", "درخواست‌های من", "توافق‌نامه‌ها")) {
            tab = it
            load(context)
        }
        tabs.select(tab)
        root.addView(tabs)

        val scroll = ScrollView(context)
        listContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, AndroidUtilities.dp(6f), 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(24f))
        }
        scroll.addView(listContainer)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so an award, a new proposal or a signed stage shows here.
        fragmentView?.let { load(it.context) }
    }

    private fun load(context: Context) {
        val shown = tab
        if (shown == 2) {
            ApiClient.fetchAgreements { res ->
                if (shown != tab) return@fetchAgreements
                res.onFailure { showToast(context, it.message ?: "خطا در دریافت توافق‌نامه‌ها") }
                val list = res.getOrNull() ?: return@fetchAgreements
                render(context, "هنوز توافق‌نامه‌ای ندارید.", list.map { agr ->
                    val value = "${AndroidUtilities.formatRialAsToman(agr.totalPriceRial)} • ${AndroidUtilities.toPersianDigits(agr.estimatedDays.toString())} روز • ${agr.statusDisplay}"
                    Row(agr.title, value, agr.status == "signed") { presentFragment(AgreementSignScreen(agr)) }
                })
            }
            return
        }
        ApiClient.fetchTailoringRequests(if (shown == 0) "open" else "mine") { res ->
            if (shown != tab) return@fetchTailoringRequests
            res.onFailure { showToast(context, it.message ?: "خطا در دریافت درخواست‌ها") }
            val list = res.getOrNull() ?: return@fetchTailoringRequests
            val empty = if (shown == 0) "درخواست باز دوختی در حال حاضر نیست." else "هنوز درخواست دوختی ثبت نکرده‌اید.\nروی «درخواست جدید +» در بالا بزنید."
            render(context, empty, list.map { req ->
                val budget = "${AndroidUtilities.formatRialAsToman(req.budgetMinRial)} تا ${AndroidUtilities.formatRialAsToman(req.budgetMaxRial)}"
                val proposals = "${AndroidUtilities.toPersianDigits(req.proposalsCount.toString())} پیشنهاد"
                Row(req.title, "${req.code} • ${req.statusDisplay} • $budget • $proposals", req.isMine && req.proposalsCount > 0) {
                    presentFragment(TailoringRequestDetailScreen(req))
                }
            })
        }
    }

    private class Row(val title: String, val value: String, val accent: Boolean, val onClick: () -> Unit)

    private fun render(context: Context, emptyText: String, rows: List<Row>) {
        listContainer.removeAllViews()
        if (rows.isEmpty()) {
            listContainer.addView(TextView(context).apply {
                text = emptyText
                typeface = AndroidUtilities.fontRegular
                textSize = 14f
                setTextColor(Theme.colorTextMuted)
                gravity = Gravity.CENTER
                setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(48f), AndroidUtilities.dp(24f), AndroidUtilities.dp(48f))
            })
            return
        }
        rows.forEach { row ->
            listContainer.addView(SettingTextCell(context).apply {
                bind(title = row.title, value = row.value, isAccent = row.accent)
                setOnClickListener { row.onClick() }
            })
        }
    }
}
