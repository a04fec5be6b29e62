/*
 * Builds a form for creating or editing a saved address. When an existing JSON object is given,
 * its fields prefill the inputs and its id is sent back with the save; otherwise id is 0. Tapping
 * submit reads and trims the inputs, validates them, and passes them with the isDefault flag to
 * ApiClient.saveUserAddress. On success it calls onSaved and then closes the fragment; on failure
 * it only shows a toast. The default toggle keeps its state in isDefault, which the cell's click
 * listener flips and the submit handler reads at tap time.
 */
package com.caltero.app.ui.screens.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optBoolSafe
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton
import org.json.JSONObject

class AddOrEditAddressScreen(
    private val existing: JSONObject?,
    private val onSaved: () -> Unit
) : BaseFragment() {

    /**
     * Starts from the existing address's is_default value, or false for a new address; later
     * changes come only from the toggle cell's click listener.
     */
    private var isDefault: Boolean = existing?.let { it.optBoolSafe("is_default", false) } ?: false

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        // A positive id switches the header to edit mode and is passed to saveUserAddress; a
        // missing or non-positive id stays 0, exactly as for a new address.
        val id = existing?.let { it.optIntSafe("id", 0) } ?: 0
        root.addView(AtomicHeaderBar(context, if (id > 0) "ویرایش آدرس" else "افزودن آدرس جدید", onBackClick = { finishFragment() }))

        val scroll = ScrollView(context)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }

        val titleInput = AtomicInputBox(context, "عنوان آدرس (مثال: منزل، کارگاه)", existing?.let { it.optStr("title") } ?: "")
        // ApiClient.currentProvince is handed to optStr as a fallback only when editing; for a new
        // address (existing is null) the field starts empty, and the city field below behaves the
        // same way.
        val provInput = AtomicInputBox(context, "استان (مثال: سیستان و بلوچستان)", existing?.let { it.optStr("province", ApiClient.currentProvince) } ?: "")
        val cityInput = AtomicInputBox(context, "شهر (مثال: زاهدان)", existing?.let { it.optStr("city", ApiClient.currentCity) } ?: "")
        val addressInput = AtomicInputBox(context, "نشانی دقیق پستی (خیابان، کوچه، پلاک، واحد)", existing?.let { it.optStr("address") } ?: "", multiline = true)
        val postalInput = AtomicInputBox(context, "کد پستی ۱۰ رقمی", existing?.let { it.optStr("postal_code") } ?: "", isNumeric = true)
        val landlineInput = AtomicInputBox(context, "تلفن ثابت / تماس تحویل‌گیرنده", existing?.let { it.optStr("landline") } ?: "", isNumeric = true)

        listOf(titleInput, provInput, cityInput, addressInput, postalInput, landlineInput).forEach { input ->
            content.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = AndroidUtilities.dp(12f)
            })
        }

        val defaultCell = SettingTextCell(context)
        defaultCell.bind("تنظیم به‌عنوان آدرس پیش‌فرض", "", true, isDefault, false, false, false)
        defaultCell.setOnClickListener {
            isDefault = !isDefault
            // Re-binding with the flipped value refreshes the cell's checked display after each
            // tap.
            defaultCell.bind("تنظیم به‌عنوان آدرس پیش‌فرض", "", true, isDefault, false, false, false)
        }
        content.addView(defaultCell)

        val submitBtn = PillActionButton(context, "ذخیره آدرس در سرور", PillActionButton.Style.GRADIENT) {
            val t = titleInput.editText.text.toString().trim()
            val p = provInput.editText.text.toString().trim()
            val c = cityInput.editText.text.toString().trim()
            val a = addressInput.editText.text.toString().trim()
            // The postal code's digits (Persian or Latin) are counted as typed: phone normalisation
            // would make a code starting with 9 a mobile number. The landline goes through it.
            val pc = postalInput.editText.text.filter { it.isDigit() }.map { it.digitToInt() }.joinToString("")
            val ll = AndroidUtilities.normalizePhone(landlineInput.editText.text.toString())

            // The required-field check runs before the postal check, so at most one toast appears
            // per tap; the trimmed address needs at least 6 characters, e.g. "No 12" (5) is
            // rejected.
            if (t.isBlank() || p.isBlank() || c.isBlank() || a.length < 6) {
                showToast(context, "عنوان، استان، شهر و نشانی دقیق الزامی است")
                return@PillActionButton
            }
            // Only digits survive the filter, e.g. typing ۱۲۳۴۵-۶۷۸۹۰ gives 1234567890, which has
            // 10 digits and passes; the dash is dropped rather than counted.
            if (pc.length != 10) {
                showToast(context, "کد پستی باید دقیقاً ۱۰ رقم باشد")
                return@PillActionButton
            }

            // On success, onSaved is invoked before finishFragment; on failure the form stays open
            // and shows the error's message, or a fallback text when it has none.
            ApiClient.saveUserAddress(t, p, c, a, pc, ll, isDefault, id) { res ->
                res.fold(
                    onSuccess = {
                        showToast(context, "آدرس با موفقیت ذخیره شد")
                        onSaved()
                        finishFragment()
                    },
                    onFailure = { showToast(context, it.message ?: "خطا در ذخیره آدرس") }
                )
            }
        }
        content.addView(submitBtn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)).apply {
            topMargin = AndroidUtilities.dp(14f)
        })

        scroll.addView(content)
        // Height 0 with weight 1 makes the scroll view take whatever height the header leaves, so
        // a long form scrolls inside that space.
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }
}
