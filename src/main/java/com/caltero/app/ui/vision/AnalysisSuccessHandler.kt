package com.caltero.app.ui.vision

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Tailor

/**
 * Leaves the analyzing flag untouched and ignores the message.
 */
fun AnalysisSuccessHandler(
    recommendedTailors: MutableState<List<Tailor>>
) = { result: List<Tailor>?, message: String? ->
    // Keep at most four recommendations
    if (result != null && result.isNotEmpty()) {
        // Six results become the first four; null or empty keeps the old list.
        recommendedTailors.value = result.take(4)
    }
}
