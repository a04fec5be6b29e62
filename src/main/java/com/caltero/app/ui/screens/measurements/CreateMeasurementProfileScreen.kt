/*
 * Builds a screen for creating or editing a measurement profile: a header, a scrolling column with
 * one title field and eight numeric fields, and a save button. When existing is non-null, its
 * values fill the fields and its id is kept on save. Otherwise the profile gets a new negative id.
 * Saving needs a non-blank title. It writes the profile to CalteroStorage first, then sends it
 * through ApiClient, and closes the screen without waiting for the reply. A later successful reply
 * replaces the cached entry that has the same id.
 */
package com.caltero.app.ui.screens.measurements

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.MeasurementProfileDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

/**
 * صفحه‌ی ثبت و ویرایش پروفایل اندازه‌گیری
 */
class CreateMeasurementProfileScreen(val existing: MeasurementProfileDto? = null) : BaseFragment() {

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // Right-to-left layout so the Persian labels and fields line up from the right.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // The header title depends only on whether existing is null; back closes the screen
        // without saving anything.
        root.addView(AtomicHeaderBar(context, if (existing != null) "ویرایش سایز" else "ثبت پروفیل سایز جدید", onBack = { finishFragment() }))

        val scroll = ScrollView(context)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The bottom padding is larger than the top so the save button does not sit flush
            // against the end of the scroll.
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }

        // فیلدهای ورودی اندازه‌ها؛ مقدارهای صفر خالی نمایش داده می‌شوند
        val titleInput = AtomicInputBox(context, "عنوان پروفیل (مثال: سایز مجلسی خودم)", existing?.title ?: "")
        // Any value not above zero, including a negative one, shows as an empty field. For
        // example, 0f gives "" and 92.5f gives "92.5". On save, an empty or unparsable field turns
        // back into 0f through toFloatOrNull, so an untouched zero stays zero.
        val chestInput = AtomicInputBox(context, "دور سینه (سانتی‌متر)", existing?.chestCm?.let { if (it > 0f) it.toString() else "" } ?: "", isNumeric = true)
        val waistInput = AtomicInputBox(context, "دور کمر (سانتی‌متر)", existing?.waistCm?.let { if (it > 0f) it.toString() else "" } ?: "", isNumeric = true)
        val hipsInput = AtomicInputBox(context, "دور باسن (سانتی‌متر)", existing?.hipsCm?.let { if (it > 0f) it.toString() else "" } ?: "", isNumeric = true)
        val sleeveInput = AtomicInputBox(context, "قد آستین (سانتی‌متر)", existing?.sleeveCm?.let { if (it > 0f) it.toString() else "" } ?: "", isNumeric = true)
        val shirtInput = AtomicInputBox(context, "قد پیراهن / پریوار (سانتی‌متر)", existing?.shirtLengthCm?.let { if (it > 0f) it.toString() else "" } ?: "", isNumeric = true)
        val pantsInput = AtomicInputBox(context, "قد شلوار (سانتی‌متر)", existing?.pantsLengthCm?.let { if (it > 0f) it.toString() else "" } ?: "", isNumeric = true)
        val shoulderInput = AtomicInputBox(context, "عرض سرشانه (سانتی‌متر)", existing?.shoulderCm?.let { if (it > 0f) it.toString() else "" } ?: "", isNumeric = true)
        val collarInput = AtomicInputBox(context, "دور یقه (سانتی‌متر)", existing?.collarCm?.let { if (it > 0f) it.toString() else "" } ?: "", isNumeric = true)

        // List order is the on-screen order, and each field gets a 10dp gap below it.
        listOf(titleInput, chestInput, waistInput, hipsInput, sleeveInput, shirtInput, pantsInput, shoulderInput, collarInput).forEach { v ->
            content.addView(v, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = AndroidUtilities.dp(10f) })
        }

        // دکمه ذخیره
        val saveBtn = PillActionButton(
            context = context,
            text = "ذخیره پروفیل اندازه‌ها",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                val title = titleInput.editText.text.toString().trim()
                if (title.isBlank()) {
                    // The title is trimmed before the check, so input of only spaces, such as "
                    // ", also triggers this message.
                    showToast(context, "لطفاً نام پروفیل را وارد کنید")
                    // Returning from the click lambda here means nothing is stored or sent and the
                    // screen stays open for correction.
                    return@PillActionButton
                }
                
                // پروفیل جدید یک شناسه‌ی منفی موقت می‌گیرد
                val profileId = existing?.id ?: -(System.currentTimeMillis() and 0x0FFFFFL).toInt()
                val profile = MeasurementProfileDto(
                    id = profileId,
                    title = title,
                    chestCm = chestInput.editText.text.toString().toFloatOrNull() ?: 0f,
                    waistCm = waistInput.editText.text.toString().toFloatOrNull() ?: 0f,
                    hipsCm = hipsInput.editText.text.toString().toFloatOrNull() ?: 0f,
                    sleeveCm = sleeveInput.editText.text.toString().toFloatOrNull() ?: 0f,
                    shirtLengthCm = shirtInput.editText.text.toString().toFloatOrNull() ?: 0f,
                    pantsLengthCm = pantsInput.editText.text.toString().toFloatOrNull() ?: 0f,
                    shoulderCm = shoulderInput.editText.text.toString().toFloatOrNull() ?: 0f,
                    collarCm = collarInput.editText.text.toString().toFloatOrNull() ?: 0f,
                    updatedAtLabel = "همین الان"
                )
                
                CalteroStorage.saveMeasurementProfile(profile)
                // The server's copy, under its own id, then takes the local one's place.
                ApiClient.saveMeasurement(profile) { res ->
                    res.onSuccess { saved -> CalteroStorage.saveMeasurements(CalteroStorage.measurementProfilesCache.map { if (it.id == profile.id) saved else it }) }
                }
                showToast(context, "پروفیل اندازه ذخیره شد")
                finishFragment()
            }
        )
        // The fixed 54dp height gives the button its pill shape. Its 10dp top margin adds to the
        // last field's 10dp bottom margin, leaving a 20dp gap.
        content.addView(saveBtn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)).apply { topMargin = AndroidUtilities.dp(10f) })

        scroll.addView(content)
        // -1 is MATCH_PARENT width. A height of 0 with weight 1 makes the scroll take all space
        // left below the header.
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        // The returned root holds the header and the scroll; no field references outlive this
        // method except through the save button's click lambda.
        return root
    }
}
