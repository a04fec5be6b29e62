/*
 * Builds a right-to-left screen for changing the current user's username. It shows a header bar
 * whose back action closes the screen, an input prefilled from ApiClient.currentUsername, and a
 * gradient save button. On tap, the text is normalized and checked locally, and a request is sent
 * only if the check passes. ApiClient.updateMeProfile then receives a map with just the username
 * key, and its result callback either closes the screen or shows the error in a toast.
 */
package com.caltero.app.ui.screens.profile

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class EditUsernameScreen : BaseFragment() {

    override fun createView(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = LinearLayout.LAYOUT_DIRECTION_RTL
        }

        layout.addView(AtomicHeaderBar(
            context,
            title = "تغییر نام کاربری",
            onBack = { finishFragment() }
        ))

        val formContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f))
        }

        // The prefill is read once, when the view is created, so later changes to
        // ApiClient.currentUsername do not update this field.
        val inputBox = AtomicInputBox(
            context,
            hint = "نام کاربری انگلیسی (بدون @)",
            initialValue = ApiClient.currentUsername
        )

        // The 20dp bottom margin separates the input from the save button below it, which has a
        // fixed 52dp height.
        formContainer.addView(inputBox, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { bottomMargin = AndroidUtilities.dp(20f) })

        formContainer.addView(
            PillActionButton(
                context,
                text = "ذخیره نام کاربری",
                style = PillActionButton.Style.GRADIENT,
                onClick = {
                    val newUsername = inputBox.editText.text.toString().trim().removePrefix("@")
                    val isValid = newUsername.length >= 3 &&
                        (newUsername.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '.' || it == '_' || it == '-' }) &&
                        (newUsername.isNotEmpty() && !newUsername[0].isDigit())

                    if (!isValid) {
                        showToast(context, "نام کاربری حداقل ۳ حرف، بدون عدد در ابتدا و فقط با حروف انگلیسی/نقطه/خط\u200cزیر")
                        // Returning from the click lambda leaves the screen open and sends
                        // nothing.
                        return@PillActionButton
                    }

                    ApiClient.updateMeProfile(mapOf("username" to newUsername)) { res ->
                        val err = res.exceptionOrNull()
                        // The screen closes only on success. On failure it stays open with the
                        // typed text, and a fixed fallback text is shown when the exception has no
                        // message.
                        if (err == null) {
                            showToast(context, "نام کاربری تغییر یافت")
                            finishFragment()
                        } else {
                            showToast(context, err.message ?: "خطا در تغییر نام کاربری")
                        }
                    }
                }
            ),
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AndroidUtilities.dp(52f)
            )
        )

        layout.addView(formContainer)
        return layout
    }
}
