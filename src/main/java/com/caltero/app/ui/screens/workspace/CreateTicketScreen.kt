/*
 * Builds a right-to-left form for filing a support ticket, with a row of category pills, a subject
 * box, a multiline description box and a send button. Picking a pill rewrites the category field.
 * The send handler reads that field and the trimmed text of both boxes when it is clicked. If both
 * texts pass the length check, it calls ApiClient.createSupportTicket, and on success it runs the
 * onCreated callback and closes the screen.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton

class CreateTicketScreen(private val onCreated: () -> Unit) : BaseFragment() {
    /**
     * The category value sent with the ticket. It stays "general" until a pill is picked and is
     * read only when send is clicked, so the last pick wins.
     */
    private var category = "general"

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context, title = "ثبت تیکت پشتیبانی جدید", onBackClick = { finishFragment() }))

        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        // Maps the pill index in list order: 1 gives order, 2 gives payment and 3 gives bug. Index
        // 0, or any other index, falls back to general.
        form.addView(HorizontalPillTabs(context, listOf("عمومی", "سفارش", "پرداخت و کیف\u200cپول", "فنی / باگ")) { sel ->
            category = when(sel) { 1 -> "order"; 2 -> "payment"; 3 -> "bug"; else -> "general" }
        })

        val titleBox = AtomicInputBox(context, "موضوع تیکت")
        val msgBox = AtomicInputBox(context, "شرح دقیق سوال یا مشکل...", isMultiline = true)
        form.addView(titleBox, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = AndroidUtilities.dp(12f); bottomMargin = AndroidUtilities.dp(12f) })
        form.addView(msgBox, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = AndroidUtilities.dp(18f) })

        // Both inputs are trimmed before the check, so a subject typed as " ab " counts as 2
        // characters and is rejected with the required-fields toast. The subject needs at least 3
        // characters and the description at least 5.
        form.addView(
            PillActionButton(context, "ارسال تیکت", PillActionButton.Style.GRADIENT, onClick = {
                val title = titleBox.editText.text.toString().trim()
                val message = msgBox.editText.text.toString().trim()
                if (title.length >= 3 && message.length >= 5) {
                    // On failure, the exception's message is shown, or a fixed fallback text if
                    // the message is null. The screen then stays open with its input intact.
                    ApiClient.createSupportTicket(title, message, category) { res ->
                        res.exceptionOrNull()?.let { showToast(context, it.message ?: "خطا در ثبت تیکت") }
                            ?: run {
                                showToast(context, "تیکت پشتیبانی ثبت شد")
                                // The owner's onCreated runs only after a successful create, and
                                // before this screen closes.
                                onCreated()
                                finishFragment()
                            }
                    }
                } else showToast(context, "موضوع و متن تیکت الزامی است")
            }),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f))
        )

        root.addView(form)
        return root
    }
}
