package com.caltero.app.ui.screens.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView

/**
 * The official (tick) verification of a tailor or seller: the current status from the server, and
 * while none is pending or granted, the form with the identity documents and work samples.
 */
class TailorVerificationRequestScreen : BaseFragment() {

    private var type = "tailor"
    private var cardFront: AndroidUtilities.PickedFileData? = null
    private var cardBack: AndroidUtilities.PickedFileData? = null
    private var selfie: AndroidUtilities.PickedFileData? = null
    private var samples: List<AndroidUtilities.PickedFileData> = emptyList()

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, "درخواست احراز هویت رسمی", subtitle = "خیاط یا فروشنده رسمی شوید", onBack = { finishFragment() }))

        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }
        val statusCell = SettingTextCell(context)
        statusCell.bind("وضعیت احراز هویت", "در حال دریافت...")
        col.addView(statusCell)

        val form = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        form.addView(SectionHeaderView(context, "نوع حساب"))
        form.addView(HorizontalPillTabs(context, listOf("خیاط / استادکار", "فروشنده")) { index ->
            type = if (index == 0) "tailor" else "seller"
        })

        form.addView(SectionHeaderView(context, "مشخصات"))
        val firstName = AtomicInputBox(context, "نام")
        val lastName = AtomicInputBox(context, "نام خانوادگی")
        val nationalId = AtomicInputBox(context, "کد ملی (۱۰ رقم)", isNumeric = true)
        val workshopPhone = AtomicInputBox(context, "تلفن کارگاه", isNumeric = true)
        val workshopAddress = AtomicInputBox(context, "نشانی کارگاه", isMultiline = true)
        val specialization = AtomicInputBox(context, "تخصص‌ها (مثال: پلیوار، جوک، پندول)")
        val experience = AtomicInputBox(context, "سابقه کار دوخت و سوزن‌دوزی")
        val businessName = AtomicInputBox(context, "نام کارگاه یا فروشگاه", ApiClient.currentDisplayName)
        listOf(firstName, lastName, nationalId, workshopPhone, workshopAddress, specialization, experience, businessName).forEach {
            form.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = AndroidUtilities.dp(10f) })
        }

        form.addView(SectionHeaderView(context, "مدارک و نمونه کار"))
        fun documentCell(title: String, multiple: Boolean, onPicked: (List<AndroidUtilities.PickedFileData>) -> Unit) =
            SettingTextCell(context).apply {
                bind(title, "انتخاب تصویر")
                setOnClickListener {
                    LaunchActivity.pickMedia("image/*", multiple) { files ->
                        if (files.isEmpty()) return@pickMedia
                        onPicked(files)
                        bind(title, "${AndroidUtilities.toPersianDigits(files.size.toString())} تصویر پیوست شد", isAccent = true)
                    }
                }
                form.addView(this)
            }
        documentCell("تصویر روی کارت ملی", false) { cardFront = it.first() }
        documentCell("تصویر پشت کارت ملی", false) { cardBack = it.first() }
        documentCell("عکس سلفی با تعهدنامه", false) { selfie = it.first() }
        documentCell("نمونه کارها (تا ۵ تصویر)", true) { samples = it.take(5) }

        form.addView(PillActionButton(context, "ارسال درخواست احراز هویت", PillActionButton.Style.GRADIENT, onClick = {
            val nid = AndroidUtilities.normalizePhone(nationalId.editText.text.toString())
            when {
                firstName.editText.text.isBlank() || lastName.editText.text.isBlank() -> showToast(context, "نام و نام خانوادگی را وارد کنید")
                nid.length != 10 || !nid.all { it.isDigit() } -> showToast(context, "کد ملی باید ۱۰ رقم باشد")
                cardFront == null || selfie == null -> showToast(context, "تصویر کارت ملی و عکس سلفی لازم است")
                else -> ApiClient.submitVerificationRequest(
                    type = type,
                    firstName = firstName.editText.text.toString(),
                    lastName = lastName.editText.text.toString(),
                    nationalId = nid,
                    workshopPhone = AndroidUtilities.normalizePhone(workshopPhone.editText.text.toString()),
                    workshopAddress = workshopAddress.editText.text.toString(),
                    specialization = specialization.editText.text.toString(),
                    tailoringExperience = experience.editText.text.toString(),
                    businessName = businessName.editText.text.toString(),
                    nationalCardFront = cardFront,
                    nationalCardBack = cardBack,
                    commitmentSelfie = selfie,
                    productSamples = samples
                ) { result ->
                    result.onSuccess {
                        showToast(context, it.optStr("detail", "درخواست احراز هویت ثبت شد"))
                        finishFragment()
                    }.onFailure { showToast(context, it.message ?: "خطا در ارسال درخواست") }
                }
            }
        }), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)).apply { topMargin = AndroidUtilities.dp(18f) })
        col.addView(form)

        val scroll = ScrollView(context)
        scroll.addView(col)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        ApiClient.fetchVerificationStatus { result ->
            val json = result.getOrNull() ?: return@fetchVerificationStatus statusCell.bind("وضعیت احراز هویت", "نامشخص")
            val status = json.optStr("verification_status", json.optStr("status", "unverified"))
            val label = when (status) {
                "pending" -> "در انتظار بررسی"
                "verified", "approved" -> "تایید شده ✓"
                "rejected" -> "رد شده: ${json.optStr("rejection_reason")}"
                else -> "احراز نشده"
            }
            statusCell.bind("وضعیت احراز هویت", label, isAccent = status != "rejected")
            // A pending or granted request leaves nothing to send.
            form.visibility = if (status in listOf("pending", "verified", "approved")) View.GONE else View.VISIBLE
        }
        return root
    }
}
