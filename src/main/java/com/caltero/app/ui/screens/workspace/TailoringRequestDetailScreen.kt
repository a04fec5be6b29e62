/*
 * Builds a right-to-left detail screen for one tailoring request, with a header, rows for
 * customer, budget range and city, and an optional description. A proposal form appears only when
 * the request is not the user's own and its status is "open". Below it, a proposal list is filled
 * asynchronously. createView must run before loadProposals, because loadProposals writes into
 * proposalsContainer, which createView assigns. A successful submit or award calls loadProposals
 * again to rebuild the list. Tapping a proposal opens a bottom sheet whose chosen label selects
 * the award, negotiation or agreement call, and the last two push new screens.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ProposalDto
import com.caltero.app.core.TailoringRequestDto
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView

/**
 * The request passed in is fixed for the screen's lifetime, so isMine and status are never re-read
 * after awarding; the sheet's options reflect the state at construction.
 */
class TailoringRequestDetailScreen(private val req: TailoringRequestDto) : BaseFragment() {
    
    /**
     * Holds only the proposal rows; it is emptied on each successful load, so the form and other
     * rows above it are untouched by refreshes.
     */
    private lateinit var proposalsContainer: LinearLayout

    override fun createView(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL

            // The subtitle joins the request code and its display status with a bullet.
            addView(AtomicHeaderBar(context, req.title, "${req.code} • ${req.statusDisplay}", onBack = { finishFragment() }))

            val scroll = ScrollView(context)
            val list = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
            }

            list.addView(SettingTextCell(context).apply { bind("کارفرما / سفارش‌دهنده", "${req.customerName} (@${req.customerUsername})") })
            // The budget is stored in rial and shown as toman for both ends of the range; isAccent
            // highlights this row.
            list.addView(SettingTextCell(context).apply { bind("بودجه پیشنهادی", "${AndroidUtilities.formatRialAsToman(req.budgetMinRial)} تا ${AndroidUtilities.formatRialAsToman(req.budgetMaxRial)}", isAccent = true) })
            // An empty or whitespace-only city is replaced by a fallback label instead of an empty
            // row.
            list.addView(SettingTextCell(context).apply { bind("موقعیت مکانی", req.city.ifBlank { "سراسری" }) })

            if (req.description.isNotBlank()) {
                list.addView(TextView(context).apply {
                    text = req.description
                    typeface = AndroidUtilities.fontRegular
                    textSize = 14f
                    setTextColor(Theme.colorTextPrimary)
                    setPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(10f), AndroidUtilities.dp(8f), AndroidUtilities.dp(14f))
                })
            }

            // Submission form if user is NOT owner of request (means user is a tailor applicant)
            if (!req.isMine && req.status == "open") {
                list.addView(SectionHeaderView(context, "ثبت پیشنهاد دوخت (خیاط)"))
                
                val priceInput = AtomicInputBox(context, "دستمزد پیشنهادی شما (تومان)", isNumeric = true)
                // The "14" pre-fill matches the fallback used when the days field cannot be
                // parsed.
                val daysInput = AtomicInputBox(context, "زمان تحویل (روز)", "14", isNumeric = true)
                val descInput = AtomicInputBox(context, "توضیحات تجربه، نوع نخ و تعهد کیفیت...", isMultiline = true)

                list.addView(priceInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(10f) })
                list.addView(daysInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(10f) })
                list.addView(descInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })

                val submitBtn = PillActionButton(context, "ارسال پیشنهاد قیمت و زمان", style = com.caltero.app.ui.components.PillActionButton.Style.GRADIENT, onClick = submit@{
                    // Both fields pass through normalizePhone before parsing. Unparseable price
                    // text becomes 0, which the check below rejects, and unparseable days text
                    // becomes 14.
                    val price = AndroidUtilities.normalizePhone(priceInput.editText.text.toString()).toLongOrNull() ?: 0L
                    val days = AndroidUtilities.normalizePhone(daysInput.editText.text.toString()).toIntOrNull() ?: 14

                    // The price is in toman at this point, so for example 500 shows a toast and
                    // sends nothing, while 1000 passes.
                    if (price < 1000L) {
                        showToast(context, "مبلغ پیشنهادی معتبر به تومان وارد کنید")
                        return@submit
                    }

                    // The price is converted from toman back to rial before sending. The
                    // description text is sent as typed, even when empty.
                    ApiClient.submitProposal(req.id, AndroidUtilities.tomanToRial(price), days, descInput.editText.text.toString()) { result ->
                        result.onSuccess {
                            showToast(context, "پیشنهاد شما برای کارفرما ارسال شد")
                            // On success the proposal list is reloaded so the new proposal
                            // appears.
                            loadProposals(context) // Refresh list
                        }
                        result.onFailure { showToast(context, it.message ?: "خطا در ارسال پیشنهاد") }
                    }
                })
                list.addView(submitBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(50f)).apply { bottomMargin = AndroidUtilities.dp(14f) })
            }

            // List of proposals
            list.addView(SectionHeaderView(context, "پیشنهادهای ثبت‌شده"))
            proposalsContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            list.addView(proposalsContainer)

            scroll.addView(list)
            // Height 0 with weight 1 makes the scroll view take all space left under the header.
            addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        }

        // The fetch starts before the view is returned, so its callback may fill
        // proposalsContainer after the screen is shown.
        loadProposals(context)
        return layout
    }

    /**
     * This is also called from the submit and award callbacks. Each call replaces the whole list.
     */
    fun loadProposals(context: Context) {
        // Only success is handled; on failure the previously shown rows stay in place.
        ApiClient.fetchProposalsForRequest(req.id) { result ->
            result.onSuccess { proposals ->
                proposalsContainer.removeAllViews()
                // An empty result shows a single muted placeholder line instead of rows.
                if (proposals.isEmpty()) {
                    proposalsContainer.addView(TextView(context).apply {
                        text = "هنوز پیشنهادی دریافت نشده است."
                        typeface = AndroidUtilities.fontRegular
                        setTextColor(Theme.colorTextMuted)
                        setPadding(0, AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(12f))
                    })
                } else {
                    for (prop in proposals) {
                        // A check mark is appended to the name only for verified tailors.
                        val verifiedTag = if (prop.tailorVerified) " ✓" else ""
                        val itemTitle = "${prop.tailorName}$verifiedTag — ${AndroidUtilities.formatRialAsToman(prop.priceRial)}"
                        // Days are converted to Persian digits. Status and cover letter follow,
                        // with the cover letter on its own line.
                        val itemDesc = "${AndroidUtilities.toPersianDigits(prop.estimatedDays.toString())} روز • ${prop.statusDisplay}\n${prop.coverLetter}"
                        
                        proposalsContainer.addView(SettingTextCell(context).apply {
                            // Rows are highlighted only when the proposal status is "awarded" or
                            // "accepted".
                            bind(itemTitle, itemDesc, isAccent = prop.status == "awarded" || prop.status == "accepted")
                            setOnClickListener { showProposalActions(context, prop) }
                        })
                    }
                }
            }
        }
    }

    private fun showProposalActions(context: Context, prop: ProposalDto) {
        // These two options are offered for every proposal, whoever the viewer is.
        val items = mutableListOf(
            BottomSheet.SheetItem("ورود به اتاق مذاکره دوجانبه", "چت توافقی و تغییر شروط", isDestructive = true),
            BottomSheet.SheetItem("آماده‌سازی سند توافق ۶ مرحله‌ای")
        )
        // The award option is added only for the request owner while the request is still open.
        if (req.isMine && req.status == "open") {
            // Inserting at index 0 puts the award option first and shifts the other items down by
            // one.
            items.add(0, BottomSheet.SheetItem("انتخاب این خیاط به‌عنوان برنده (Award)", isDestructive = true))
        }
        BottomSheet(context, prop.tailorName, items) { idx ->
            val action = items[idx].label
            when {
                // This matches the word for winner, which appears only in the award label.
                action.contains("برنده") -> {
                    ApiClient.awardTailoringRequest(req.id, prop.id) { res ->
                        res.onSuccess {
                            showToast(context, "خیاط انتخاب شد! وارد مرحله توافق شوید")
                            // Reloading after an award refreshes row highlighting from the
                            // server's new proposal statuses.
                            loadProposals(context)
                        }
                        res.onFailure { showToast(context, it.message ?: "خطا در انتخاب خیاط") }
                    }
                }
                // This matches the word for negotiation, which appears only in the negotiation
                // label.
                action.contains("مذاکره") -> {
                    ApiClient.startNegotiation(prop.id) { res ->
                        res.onSuccess { room -> presentFragment(NegotiationRoomScreen(room)) }
                        res.onFailure { showToast(context, it.message ?: "خطا در باز کردن مذاکره") }
                    }
                }
                else -> {
                    // This branch covers the remaining item, the agreement option, and opens the
                    // signing screen with the prepared agreement.
                    ApiClient.prepareAgreement(prop.id) { res ->
                        res.onSuccess { agreement -> presentFragment(AgreementSignScreen(agreement)) }
                        res.onFailure { showToast(context, it.message ?: "خطا در آماده‌سازی توافقنامه") }
                    }
                }
            }
        }.show()
    }
}
