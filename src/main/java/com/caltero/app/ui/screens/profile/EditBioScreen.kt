/*
 * Builds a right-to-left screen for editing the profile bio, with a header whose back action
 * closes the fragment, one input box and a save button. Pressing save trims the typed text and
 * sends it as the single "bio" entry to ApiClient.updateMeProfile. The callback then branches on
 * the Result it receives. On success it shows a toast and closes the screen. On failure it shows a
 * toast and leaves the typed text in place for another try.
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
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class EditBioScreen: BaseFragment() {
    override fun createView(context: Context): View {
        val rootLayout = LinearLayout(context)
        rootLayout.orientation = LinearLayout.VERTICAL
        rootLayout.setBackgroundColor(Theme.colorBg)
        // RTL direction mirrors child order and padding, so the header and fields lay out from the
        // right to match the right-to-left labels.
        rootLayout.layoutDirection = View.LAYOUT_DIRECTION_RTL

        val headerBar = AtomicHeaderBar(context, "درباره من و تخصص\u200cها", onBack = { finishFragment() })
        rootLayout.addView(headerBar)

        val mainContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f))
        }

        // The prefill is read from ApiClient.currentBio once, when the view is built, so the box
        // shows whatever value ApiClient holds at that moment.
        val bioInput = AtomicInputBox(context, "تجربه دوخت، سبک\u200cها و تخصص کارگاه...", ApiClient.currentBio, true)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = AndroidUtilities.dp(20f)
        mainContainer.addView(bioInput, params)

        val saveBtn = PillActionButton(context, "ثبت بیوگرافی", PillActionButton.Style.GRADIENT) {
            // Trim strips only leading and trailing whitespace, so an all-blank entry is still
            // sent, as an empty string, rather than skipped.
            val payload = mapOf("bio" to bioInput.editText.text.toString().trim())
            ApiClient.updateMeProfile(payload) { res ->
                res.onSuccess {
                    showToast(context, "بیوگرافی ذخیره شد")
                    finishFragment()
                }.onFailure { showToast(context, it.message ?: "خطا در ذخیره") }
            }
        }
        mainContainer.addView(saveBtn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)))
        rootLayout.addView(mainContainer)
        return rootLayout
    }
}
