/*
 * Builds a right-to-left screen for editing profile details, with two actions that work
 * independently. The avatar button opens an image picker through LaunchActivity.pickMedia and
 * uploads the first chosen file at once via ApiClient.updateMeProfile with an empty field map.
 * That upload keeps the screen open. The three text boxes are prefilled from ApiClient's current
 * display name, province and city. The save button sends their trimmed values in one
 * updateMeProfile call and closes the screen only when the Result succeeds. Either call reports a
 * failure with the exception message, or with a fixed fallback toast when the message is null.
 */
package com.caltero.app.ui.screens.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class EditNameScreen : BaseFragment() {
    override fun createView(context: Context): View {
        val rootLayout = LinearLayout(context)
        rootLayout.orientation = LinearLayout.VERTICAL
        rootLayout.setBackgroundColor(Theme.colorBg)
        rootLayout.layoutDirection = View.LAYOUT_DIRECTION_RTL

        val headerBar = AtomicHeaderBar(context, "ویرایش مشخصات و آواتار", onBack = { finishFragment() })
        rootLayout.addView(headerBar)

        val mainContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f))
        }

        val avatarBtn = PillActionButton(context, "انتخاب و آپلود عکس پروفایل (آواتار)", PillActionButton.Style.SURFACE) {
            LaunchActivity.pickMedia("image/*", false) { files ->
                val chosenFile = files.firstOrNull() ?: return@pickMedia
                showToast(context, "در حال آپلود تصویر...")
                // The empty map sends no text fields, so this call carries only the image; edits
                // typed into the boxes but not yet saved are not included.
                ApiClient.updateMeProfile(emptyMap(), chosenFile) { res ->
                    res.onSuccess { 
                        // The screen stays open on success, so the user can still edit and save
                        // the text fields afterwards.
                        showToast(context, "آواتار جدید ذخیره شد") 
                    }.onFailure { showToast(context, it.message ?: "خطا در آپلود") }
                }
            }
        }
        val avatarParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f))
        avatarParams.bottomMargin = AndroidUtilities.dp(14f)
        mainContainer.addView(avatarBtn, avatarParams)

        // The prefill is read once, when the view is built, and the value shown here is sent back
        // under "business_name" on save.
        val nameInput = AtomicInputBox(context, "نام یا عنوان کارگاه / مزون", ApiClient.currentDisplayName)
        val provInput = AtomicInputBox(context, "استان", ApiClient.currentProvince)
        val cityInput = AtomicInputBox(context, "شهر", ApiClient.currentCity)

        val nameParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        nameParams.bottomMargin = AndroidUtilities.dp(12f)
        mainContainer.addView(nameInput, nameParams)

        val provParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        provParams.bottomMargin = AndroidUtilities.dp(12f)
        mainContainer.addView(provInput, provParams)

        val cityParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cityParams.bottomMargin = AndroidUtilities.dp(20f)
        mainContainer.addView(cityInput, cityParams)

        val saveBtn = PillActionButton(context, "ذخیره تغییرات", PillActionButton.Style.GRADIENT) {
            // All three keys are always sent; a cleared box sends an empty string for its key.
            val payload = mapOf(
                "business_name" to nameInput.editText.text.toString().trim(),
                "province" to provInput.editText.text.toString().trim(),
                "city" to cityInput.editText.text.toString().trim()
            )
            ApiClient.updateMeProfile(payload) { res ->
                res.onSuccess {
                    showToast(context, "مشخصات ذخیره شد")
                    finishFragment()
                }.onFailure { showToast(context, it.message ?: "خطا در ذخیره مشخصات") }
            }
        }
        mainContainer.addView(saveBtn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)))
        rootLayout.addView(mainContainer)
        return rootLayout
    }
}
