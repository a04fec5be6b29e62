package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
internal object IssueReasonFieldLabel {
    /**
     * Plain label naming the reason for a correction request or delivery problem.
     */
    val content =         @Composable {
        androidx.compose.material3.Text("علت درخواست اصلاح یا مشکل تحویل")
    }

}
