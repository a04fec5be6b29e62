/*
 * Builds a form for submitting a custom tailoring order. The user picks a sewing pattern,
 * optionally a target tailor, a saved measurement profile and up to five images, then fills in the
 * title, description, budget and city boxes. Picker callbacks write into the fragment's private
 * fields, and the publish button reads those fields together with the box texts when it builds the
 * request. The tailor id starts at 0, meaning an open order; a preselected tailor username is
 * resolved to an id asynchronously through a profile fetch. A successful submission caches the
 * returned order and opens its detail screen.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.AndroidUtilities.dp
import com.caltero.app.core.ApiClient
import com.caltero.app.core.MeasurementProfileDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.measurements.MeasurementProfilesScreen
import org.json.JSONObject

/**
 * preselectedTailor is used as a username: it is passed to fetchProfile and shown after an @ sign.
 */
class CreateCustomOrderScreen(private val preselectedPattern: String = "پریوار دوزی", private val preselectedTailor: String = "") : BaseFragment() {

    private var selectedPattern = preselectedPattern
    /**
     * Zero marks an order open to all tailors; both the tailor sheet and the profile lookup
     * overwrite it.
     */
    private var targetTailorId: Int = 0
    private var targetTailorLabel: String = if (preselectedTailor.isBlank()) "انتشار عمومی برای همه خیاطان" else preselectedTailor

    /**
     * Stays null until a profile is chosen from the sheet; while null, the publish handler sends
     * an empty JSON object for the measurements.
     */
    private var selectedMeasurement: MeasurementProfileDto? = null
    private var measCell: SettingTextCell? = null
    private var pickedImages: List<AndroidUtilities.PickedFileData> = emptyList()

    private lateinit var patternCell: SettingTextCell
    private var tailorCell: SettingTextCell? = null
    private lateinit var imagesCell: SettingTextCell

    override fun createView(context: Context): View {
        val mainContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.colorBg); layoutDirection = View.LAYOUT_DIRECTION_RTL }
        mainContainer.addView(AtomicHeaderBar(context, "ثبت سفارش دوخت سفارشی", "با ضمانت پرداخت امانی نژوا", onBack = { finishFragment() }))

        val scroll = ScrollView(context)
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(16f), dp(14f), dp(16f), dp(42f)) }

        val patterns = listOf("پریوار دوزی", "کریشی", "شیرازه", "گلدوزی مجلسی", "دوخت پیراهن و دامن کامل", "سفارشی از عکس")
        
        patternCell = SettingTextCell(context).apply {
            bind("نوع لباس و هنر دوخت", selectedPattern)
            // The sheet callback receives the chosen index, which maps directly into patterns, so
            // the list order and the sheet order must stay the same.
            setOnClickListener { BottomSheet(context, "انتخاب سبک دوخت", patterns.map { BottomSheet.SheetItem(it) }) { v -> selectedPattern = patterns[v]; bind("نوع لباس و هنر دوخت", selectedPattern) }.show() }
        }
        content.addView(patternCell)

        val tailorRow = SettingTextCell(context).apply {
            // The divider is hidden once a specific tailor is set, matching the later rebinds that
            // pass showDivider false.
            bind("خیاط منتخب", targetTailorLabel, showDivider = preselectedTailor.isBlank())
            setOnClickListener { showTailorSelectionsSheet(context) }
        }
        tailorCell = tailorRow
        content.addView(tailorRow)

        val measRow = SettingTextCell(context).apply {
            bind("پروفیل اندازه‌های بدنی", "انتخاب سایز ذخیره‌شده")
            setOnClickListener { showMeasurementProfilePicker(context) }
        }
        measCell = measRow
        content.addView(measRow)

        imagesCell = SettingTextCell(context).apply {
            bind("تصاویر نمونه / نقشه (اختیاری)", "انتخاب از گالری")
            setOnClickListener {
                LaunchActivity.pickMedia("image/*", true) { files ->
                    pickedImages = files.take(5)
                    bind("تصاویر نمونه / نقشه", if (pickedImages.isNotEmpty()) "${AndroidUtilities.toPersianDigits(pickedImages.size.toString())} تصویر پیوست شد" else "انتخاب از گالری", showDivider = pickedImages.isEmpty())
                }
            }
        }
        content.addView(imagesCell)

        // The title box starts with the pattern chosen at creation and is not updated by later
        // pattern changes, but an emptied title falls back to the current pattern on publish.
        val boxTitle = AtomicInputBox(context, "عنوان سفارش (مثال: دوخت یک دست پریوار مجلسی)", selectedPattern)
        val boxDesc = AtomicInputBox(context, "توضیحات طرح، رنگ نخ، جنس پارچه و اندازه‌های خاص...", isMultiline = true)
        val boxBudget = AtomicInputBox(context, "بودجه پیشنهادی شما (به تومان، مثال: 3500000)", isNumeric = true)
        val boxCity = AtomicInputBox(context, "شهر تحویل", ApiClient.currentCity.ifBlank { "زاهدان" })

        listOf(boxTitle, boxDesc, boxBudget, boxCity).forEach { box ->
            content.addView(box, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(10f) })
        }

        // Resolve the preselected tailor's id and display name
        if (preselectedTailor.isNotBlank()) {
            // If the fetch fails or returns no user object, the id stays 0 and the label keeps the
            // raw username, so the order is sent as an open one.
            ApiClient.fetchProfile(preselectedTailor) { result ->
                result.getOrNull()?.optJSONObject("user")?.let { u ->
                    targetTailorId = u.optInt("id", 0)
                    val fullName = with(ApiClient) { u.optStr("full_name") }
                    targetTailorLabel = "${fullName.ifBlank { preselectedTailor }} (@$preselectedTailor)"
                    tailorCell?.bind("خیاط منتخب", targetTailorLabel, showDivider = false)
                }
            }
        }

        // Guards against double submission; it is set before the request and cleared in the
        // callback whether the call succeeds or fails.
        var isPublishing = false
        // lateinit lets the click lambda refer to the button it belongs to, so it can relabel the
        // button while a request is running.
        lateinit var publishBtn: PillActionButton
        publishBtn = PillActionButton(context, "ثبت نهایی سفارش در سامانه", PillActionButton.Style.GRADIENT) {
            if (isPublishing) return@PillActionButton
            
            val reqTitle = boxTitle.editText.text.toString().trim().ifBlank { selectedPattern }
            val reqDesc = boxDesc.editText.text.toString().trim()
            // Empty or unparsable input becomes 0L, which the check below rejects; for example
            // 9999 is refused and 10000 passes.
            val reqBudgetToman = AndroidUtilities.normalizePhone(boxBudget.editText.text.toString()).toLongOrNull() ?: 0L
            val reqCity = boxCity.editText.text.toString().trim()

            // The budget is entered in toman and must be at least 10000; it is converted to rial
            // only when sent, as budgetRial.
            if (reqBudgetToman < 10000) { showToast(context, "لطفاً بودجه منطقی به تومان وارد کنید"); return@PillActionButton }

            isPublishing = true
            publishBtn.label = "در حال ثبت سفارش..."
            publishBtn.invalidate()

            // Each measurement field is copied under the key the request expects; the !! calls
            // rely on the null check at the start of this expression, because the field is a
            // mutable property.
            val measPayload = if (selectedMeasurement == null) "{}" else JSONObject().apply {
                put("title", selectedMeasurement!!.title)
                put("chest", selectedMeasurement!!.chestCm)
                put("waist", selectedMeasurement!!.waistCm)
                put("hips", selectedMeasurement!!.hipsCm)
                put("sleeve_length", selectedMeasurement!!.sleeveCm)
                put("shirt_length", selectedMeasurement!!.shirtLengthCm)
                put("pants_length", selectedMeasurement!!.pantsLengthCm)
                put("shoulder_width", selectedMeasurement!!.shoulderCm)
            }.toString()

            ApiClient.createLegacyOrder(
                title = reqTitle,
                clothingType = selectedPattern,
                description = reqDesc,
                budgetRial = AndroidUtilities.tomanToRial(reqBudgetToman),
                targetTailorId = targetTailorId,
                city = reqCity,
                province = ApiClient.currentProvince,
                measurementsJson = measPayload,
                images = pickedImages
            ) { result ->
                isPublishing = false
                publishBtn.label = "ثبت نهایی سفارش در سامانه"
                publishBtn.invalidate()

                // On success the created order is saved with false as the second argument, a toast
                // shows its code, and its detail screen is presented with true. On failure the
                // exception message, or a generic text, is shown as a toast.
                result.fold(onSuccess = { created ->
                    CalteroStorage.saveOrders(listOf(created), false)
                    showToast(context, "سفارش شما با کد ${created.code} ثبت شد!")
                    presentFragment(CustomerOrderDetailScreen(created.id), true)
                }, onFailure = { show -> showToast(context, show.message ?: "خطا در ثبت سفارش") })
            }
        }
        content.addView(publishBtn, LinearLayout.LayoutParams(-1, dp(54f)).apply { topMargin = dp(20f) })

        scroll.addView(content)
        // Zero height with weight 1 lets the scroll view fill the space left below the header.
        mainContainer.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        return mainContainer
    }

    private fun showTailorSelectionsSheet(context: Context) {
        // Sheet index 0 is always the open-order entry, so tailor i in the fetched list sits at
        // sheet index i + 1. A failed fetch still shows the sheet, with only that entry.
        ApiClient.fetchTailors(true) { result ->
            val diskList = result.getOrNull() ?: emptyList()
            val sheetItems = mutableListOf(BottomSheet.SheetItem("همه خیاطان تاییدشده (سفارش آزاد)", "بهترین پیشنهاد را انتخاب کنید", true))
            sheetItems.addAll(diskList.map { BottomSheet.SheetItem("${it.displayName} (@${it.username})", it.city) })

            BottomSheet(context, "انتخاب خیاط", sheetItems) { selectedIdx ->
                if (selectedIdx == 0) { targetTailorId = 0; targetTailorLabel = "انتشار عمومی برای همه خیاطان" }
                else { val u = diskList[selectedIdx - 1]; targetTailorId = u.id; targetTailorLabel = "${u.displayName} (@${u.username})" }
                // Index 3, for example, selects diskList[2]; index 0 resets the id to 0 and
                // restores the public label, which also brings the divider back.
                tailorCell?.bind("خیاط منتخب", targetTailorLabel, showDivider = targetTailorId <= 0)
            }.show()
        }
    }

    private fun showMeasurementProfilePicker(context: Context) {
        // With no cached profiles, the user is sent straight to the profiles screen instead of
        // seeing a sheet with only the add entry.
        val profiles = CalteroStorage.measurementProfilesCache
        if (profiles.isEmpty()) {
            presentFragment(MeasurementProfilesScreen()); return
        }
        val items = profiles.map { BottomSheet.SheetItem(it.title, "سینه: ${it.chestCm} • کمر: ${it.waistCm}") }.toMutableList()
        // This entry sits at index profiles.size; with three profiles, indices 0 to 2 select a
        // profile and index 3 opens the profiles screen.
        items.add(BottomSheet.SheetItem("+ ثبت یا ویرایش سایز جدید", isAccent = true))

        BottomSheet(context, "انتخاب سایز دوخت", items) { selectedIdx ->
            if (selectedIdx < profiles.size) {
                selectedMeasurement = profiles[selectedIdx]
                measCell?.bind("پروفیل اندازه‌های بدنی", selectedMeasurement!!.title, showDivider = false)
            } else { presentFragment(MeasurementProfilesScreen()) }
        }.show()
    }
}
