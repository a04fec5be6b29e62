package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Plain-weight 12 sp label "view full file", colored with the theme's text1 instead of white.
 */
internal val ViewFullOrderFileButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "مشاهده پرونده کامل",
        color = CalteroUiUx.text1,
        fontSize = 12.sp
    )
}
