package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

@Suppress("FunctionName")
internal object ReportDeliveryIssueButtonLabel {
    /**
     * Delivery-problem report label; red 11sp marks it as a warning action within a row.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "گزارش مشکل تحویل",
            color = CalteroUiUx.red,
            fontSize = 11.sp,
        )
    }

}
