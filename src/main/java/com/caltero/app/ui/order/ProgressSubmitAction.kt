package com.caltero.app.ui.order

import android.content.Context

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.caltero.app.repository.CalteroRepository

import org.json.JSONObject

/**
 * Submits the progress report for the order in target, taking the current field values at the
 * moment it is invoked.
 */
class ProgressSubmitAction(
    private val repo: CalteroRepository,
    private val target: JSONObject,
    private val progressStage: MutableState<String>,
    private val progressPercent: MutableFloatState,
    private val progressText: MutableState<String>,
    private val progressBusy: MutableState<Boolean>,
    private val progressTargetOrder: MutableState<JSONObject?>,
    private val context: Context,
    private val refreshTrigger: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Busy is set before the request so the label switches at once; only
        // ProgressResultHandler clears it.
        progressBusy.value = true
        repo.submitOrderProgress(
            target.optInt("id"),
            progressStage.value,
            progressPercent.value.toInt(),
            progressText.value.trim(),
            callback = ProgressResultHandler(
                context = context,
                progressBusy = progressBusy,
                progressTargetOrder = progressTargetOrder,
                refreshTrigger = refreshTrigger,
            ),
        )
    }
}
