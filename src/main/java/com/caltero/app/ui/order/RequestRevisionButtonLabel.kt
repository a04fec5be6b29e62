package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

@Suppress("FunctionName")
internal object RequestRevisionButtonLabel {
    /**
     * Amendment-request label in CalteroUiUx.gold at 11sp, distinct from the red correction and
     * problem-report labels.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "درخواست اصلاحیه",
            color = CalteroUiUx.gold,
            fontSize = 11.sp,
        )
    }

}
