/*
 * Builds a right-to-left screen for rating one tailor with a star score and a written comment,
 * then sends both through ApiClient.submitTailorRating. The pill tabs write the chosen score into
 * the score field. The submit button reads that field and the input box text when it is tapped. On
 * success it shows a confirmation toast and closes the screen; on failure it shows a toast and the
 * screen stays open.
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
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton

class QuickRateTailorScreen(
    private val tailorId: Int,
    private val tailorName: String
) : BaseFragment() {

    /**
     * Stays 5, the score of the first label, until a tab callback changes it.
     */
    private var score = 5

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // Right-to-left so the header, pills and input follow Persian reading order.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(
            context = context,
            title = "ثبت امتیاز به $tailorName",
            onBack = { finishFragment() }
        ))

        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(24f)
            )
        }

        // Scale labels in Persian
        val scaleLabels = listOf(
            "۵ ستاره (عالی)",
            "۴ ستاره",
            "۳ ستاره",
            "۲ ستاره",
            "۱ ستاره"
        )
        // The labels run from 5 stars down to 1 star, so the tab index is inverted: index 0 gives
        // 5 and index 4 gives 1.
        body.addView(HorizontalPillTabs(context, scaleLabels) { index ->
            score = 5 - index
        })

        // Kept as a local so the submit handler can read its text at click time rather than when
        // the view is built.
        val comment = AtomicInputBox(
            context = context,
            hint = "تجربه همکاری با این استادکار...",
            isMultiline = true
        )
        body.addView(comment, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = AndroidUtilities.dp(14f)
            bottomMargin = AndroidUtilities.dp(16f)
        })

        // On failure the message comes from the exception, or a fixed fallback text when it has
        // none.
        body.addView(PillActionButton(
            context = context,
            text = "ثبت نظر و امتیاز",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                ApiClient.submitTailorRating(tailorId, score, comment.editText.text.toString()) { result ->
                    result.fold(
                        onSuccess = {
                            showToast(context, "امتیاز شما ثبت شد")
                            finishFragment()
                        },
                        onFailure = { e ->
                            showToast(context, e.message ?: "خطا در ثبت امتیاز")
                        }
                    )
                }
            }
        ), LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)
        ))

        root.addView(body)
        return root
    }
}
