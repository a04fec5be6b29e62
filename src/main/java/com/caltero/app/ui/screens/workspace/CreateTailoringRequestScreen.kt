/*
 * Builds a form for posting a tailoring request with a title, description, budget range, location
 * and optional image attachments, all placed in a scrolling column under a header bar. Picked
 * images are kept in a field so the submit handler can read them later. On submit, the handler
 * reads the fields, checks the title and minimum budget, and sends the budget in rial through
 * ApiClient. On success it calls the onCreated callback and then closes the screen; on failure it
 * shows the error message.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

// ══════════════════════════════════════════════════════════════════════════════
// TAILORING REQUEST (RFx) CREATION SCREEN
// ══════════════════════════════════════════════════════════════════════════════
class CreateTailoringRequestScreen(private val onCreated: () -> Unit = {}) : BaseFragment() {

    // Starts empty and is replaced each time the picker returns, so the submit handler always
    // sends the latest selection.
    private var selectedImageFiles: List<AndroidUtilities.PickedFileData> = listOf()

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // Sets the layout direction to right-to-left so the form matches its Persian labels.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context, "ثبت درخواست دوخت (RFx)", "دریافت پیشنهاد قیمت و زمان از استادکاران", onBack = { finishFragment() }))

        val scroll = ScrollView(context)
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }

        val titleEdit = AtomicInputBox(context, "عنوان درخواست (مثال: دوخت یک دست پریوار مجلسی)")
        val descEdit = AtomicInputBox(context, "توضیحات دقیق طرح، نوع پارچه، رنگ نخ و جزئیات...", isMultiline = true)
        val budgetMinEdit = AtomicInputBox(context, "حداقل بودجه (تومان)", isNumeric = true)
        val budgetMaxEdit = AtomicInputBox(context, "حداکثر بودجه (تومان)", isNumeric = true)
        // Fills in the province and city saved in ApiClient, or a fixed default when the saved
        // value is blank.
        val provinceEdit = AtomicInputBox(context, "استان", ApiClient.currentProvince.ifBlank { "سیستان و بلوچستان" })
        val cityEdit = AtomicInputBox(context, "شهر", ApiClient.currentCity.ifBlank { "زاهدان" })

        listOf(titleEdit, descEdit, budgetMinEdit, budgetMaxEdit, provinceEdit, cityEdit).forEach { input ->
            val lp = LinearLayout.LayoutParams(-1, -2)
            lp.bottomMargin = AndroidUtilities.dp(12f)
            container.addView(input, lp)
        }

        // File Picker Select Button (allowing up to 5 images)
        val filePickBtn = SettingTextCell(context).apply {
            bind("پیوست تصویر الگو یا پارچه (اختیاری)", "انتخاب تصاویر")
            setOnClickListener {
                // A new pick replaces the previous list instead of adding to it.
                LaunchActivity.pickMedia("image/*", true) { files ->
                    selectedImageFiles = files.take(5) // at most 5 images
                    // Changes the cell's label to show how many images are attached, with the
                    // count in Persian digits.
                    bind("تصاویر پیوست‌شده", AndroidUtilities.toPersianDigits("${selectedImageFiles.size}") + " تصویر", false, false, false, selectedImageFiles.isNotEmpty())
                }
            }
        }
        container.addView(filePickBtn)

        // Submit
        val submitBtn = PillActionButton(context, "انتشار درخواست و دریافت پیشنهاد", PillActionButton.Style.GRADIENT) {
            val t = titleEdit.editText.text.toString().trim()
            val d = descEdit.editText.text.toString().trim()
            // Empty or non-numeric input becomes 0, which then fails the minimum check below.
            val bMinToman = AndroidUtilities.normalizePhone(budgetMinEdit.editText.text.toString()).toLongOrNull() ?: 0L
            // A blank or invalid maximum falls back to the minimum, so entering only a minimum of
            // 5000 gives a range of 5000 to 5000.
            val bMaxToman = AndroidUtilities.normalizePhone(budgetMaxEdit.editText.text.toString()).toLongOrNull() ?: bMinToman

            // A minimum of 500 is rejected, and so is a two-letter title, no matter what the other
            // fields contain.
            if (t.length < 3 || bMinToman < 1000) {
                showToast(context, "عنوان (حداقل ۳ کاراکتر) و بودجه معتبر به تومان وارد کنید")
                return@PillActionButton
            }

            // Budget amounts are sent in rial
            ApiClient.createTailoringRequest(t, d, AndroidUtilities.tomanToRial(bMinToman), AndroidUtilities.tomanToRial(maxOf(bMaxToman, bMinToman)), cityEdit.editText.text.toString(), provinceEdit.editText.text.toString(), attachments = selectedImageFiles) { result ->
                result.fold(
                    onSuccess = {
                        showToast(context, "درخواست دوخت با موفقیت ثبت شد")
                        onCreated()
                        finishFragment()
                    },
                    onFailure = { err -> showToast(context, err.message ?: "خطا در ثبت درخواست") }
                )
            }
        }.apply {
            // The button fills the full width at a fixed height of 54dp and is added to the
            // container by its own apply block.
            val lp = LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f))
            lp.topMargin = AndroidUtilities.dp(18f)
            container.addView(this, lp)
        }

        scroll.addView(container)
        // A height of zero with weight 1 lets the scroll view take all the space left below the
        // header.
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        return root
    }
}
