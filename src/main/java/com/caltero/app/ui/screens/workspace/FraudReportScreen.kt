/*
 * Lets the user file a report against a suspect, with a title, a description and an optional order
 * id. The suspect may be given as a numeric id or only as a username. When the id is 0 and a
 * username exists, createView starts a profile lookup that writes the id into the mutable
 * suspectId field. The send button checks the input first. If the id is still not positive, it
 * looks the profile up again before calling sendFraud, so the report does not depend on the first
 * lookup having finished. sendFraud submits the report, closes the screen on success and shows a
 * toast on failure.
 */
package com.caltero.app.ui.screens.workspace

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

class FraudReportScreen(
    private val suspectUsername: String? = null,
    private val orderId: Int? = null,
    private var suspectId: Int = 0,
    private val prefillTitle: String = ""
) : BaseFragment() {

    /**
     * Assigned only in createView, so the send handler can read the boxes' text at click time.
     */
    private lateinit var titleBox: AtomicInputBox
    private lateinit var descBox: AtomicInputBox

    override fun createView(context: Context): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        container.addView(
            AtomicHeaderBar(
                context = context,
                title = "گزارش تخلف و امنیت",
                subtitle = if (suspectUsername != null) "@$suspectUsername" else "",
                onBackClick = { finishFragment() }
            )
        )

        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        // Input 1: Title
        titleBox = AtomicInputBox(
            context = context,
            hint = "عنوان تخلف (مثال: کلاهبرداری، کپی‌رایت اثر، رفتار نامناسب)",
            initialValue = prefillTitle
        )

        // Input 2: Description
        descBox = AtomicInputBox(
            context = context,
            hint = "شرح دقیق تخلف و شواهد...",
            isMultiline = true
        )

        body.addView(titleBox, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })
        body.addView(descBox, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(18f) })

        // Fetch suspect ID if it's missing but username is provided
        if (suspectId == 0 && !suspectUsername.isNullOrBlank()) {
            // Runs asynchronously. It changes suspectId only when the response holds a user
            // object, so on failure the id stays 0.
            ApiClient.fetchProfile(suspectUsername) { r ->
                r.getOrNull()?.optJSONObject("user")?.let { u ->
                    suspectId = u.optInt("id", 0)
                }
            }
        }

        val sendBtn = PillActionButton(context, "ارسال گزارش به واحد امنیت نژوا", PillActionButton.Style.DANGER) {
            val t = titleBox.editText.text.toString().trim()
            val d = descBox.editText.text.toString().trim()
            // Lengths are checked after trimming. For example, a title of "ab " trims to 2
            // characters and is rejected, and the description needs at least 6 characters.
            if (t.length < 3 || d.length < 6) {
                showToast(context, "عنوان و شرح کامل گزارش الزامی است")
                return@PillActionButton
            }

            // Handles the case where the first lookup has not returned yet or has failed. If this
            // lookup also fails, uid falls back to 0 and the report is still sent.
            if (suspectId <= 0 && !suspectUsername.isNullOrBlank()) {
                ApiClient.fetchProfile(suspectUsername) { r ->
                    val uid = r.getOrNull()?.optJSONObject("user")?.optInt("id", 0) ?: 0
                    sendFraud(context, uid, t, d)
                }
            } else {
                // Reached with a positive id, or with id 0 when no username was supplied.
                sendFraud(context, suspectId, t, d)
            }
        }
        body.addView(sendBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))

        container.addView(body)
        return container
    }

    /**
     * uid is passed in rather than read from suspectId, so the result of the click-time lookup is
     * used even though it is never stored in the field.
     */
    private fun sendFraud(context: Context, uid: Int, ttl: String, desc: String) {
        ApiClient.submitFraudReport(
            suspectId = uid,
            orderId = orderId ?: 0,
            title = ttl,
            description = desc
        ) { res ->
            res.fold(
                onSuccess = {
                    showToast(context, "گزارش تخلف ثبت و به تیم بررسی ارجاع شد")
                    finishFragment()
                },
                onFailure = { err ->
                    showToast(context, err.message ?: "خطا در ثبت گزارش")
                }
            )
        }
    }
}
