package com.caltero.app.ui.vision

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Tailor

/**
 * Clears the analyzing flag first, even when no result arrives. The error text is ignored.
 */
fun AnalysisErrorHandler(
    isAnalyzing: MutableState<Boolean>,
    recommendedTailors: MutableState<List<Tailor>>
) = { result: List<Tailor>?, error: String? ->
    isAnalyzing.value = false
    // Keep at most four recommendations
    if (result != null && result.isNotEmpty()) {
        // A null or empty result keeps the previous list.
        recommendedTailors.value = result.take(4)
    }
}
