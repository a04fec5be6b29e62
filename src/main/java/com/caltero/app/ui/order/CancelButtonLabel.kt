package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Row-scoped so it fits a Button content slot; the muted text3 colour keeps cancel secondary.
 */
val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "انصراف",
        color = CalteroUiUx.text3
    )
}
