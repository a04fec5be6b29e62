package com.caltero.app.ui.order

import org.json.JSONObject
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import kotlin.ranges.coerceIn

/**
 * Reports embroidery progress with a clamped percent and a fallback note.
 */
internal class SubmitProgressAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: CalteroApiClient.Callback<JSONObject>,
    private val progressPercentState: MutableState<String>,
    private val progressTextState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Non-numeric text gives 50; numbers are clamped, so "3" becomes 5 and "140" becomes 100.
        val percent = progressPercentState.value.toIntOrNull()?.coerceIn(5, 100) ?: 50
        repo.api.submitOrderProgress(
            orderId,
            "embroidery",
            percent,
            progressTextState.value.ifBlank {
                "در حال اجرای سوزن\u200cدوزی"
            },
            "embroidery",
            simpleCallback,
        )
        // Only the note is cleared after sending; the percent text is kept for the next report.
        progressTextState.value = ""
    }
}
