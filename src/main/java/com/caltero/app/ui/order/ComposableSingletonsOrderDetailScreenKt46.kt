package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
internal object ComposableSingletonsOrderDetailScreenKt46 {
    /**
     * Plain label naming the reason for a correction request or delivery problem.
     */
    val `lambda-50` =         @Composable {
        androidx.compose.material3.Text("علت درخواست اصلاح یا مشکل تحویل")
    }

}
