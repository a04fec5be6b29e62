package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Same text and colour as cancelButtonLabel; a RowScope lambda for Button content.
 */
val cancelButton: @Composable RowScope.() -> Unit = {
    Text(
        text = "انصراف",
        color = CalteroUiUx.text3
    )
}
