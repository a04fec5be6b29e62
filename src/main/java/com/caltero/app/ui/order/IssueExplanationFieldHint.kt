package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
internal object IssueExplanationFieldHint {
    /**
     * Placeholder-style hint asking for a detailed explanation to the craftsman or to arbitration.
     */
    val content =         @Composable {
        androidx.compose.material3.Text("توضیح دقیق برای استادکار یا داوری نژوا")
    }

}
