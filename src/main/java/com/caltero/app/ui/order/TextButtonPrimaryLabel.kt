package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroTheme
import com.caltero.app.ui.theme.calteroTypography

/**
 * The RowScope receiver means it can only be called inside a Row, such as a button's content slot.
 */
internal object TextButtonPrimaryLabel {
    @Composable
    operator fun RowScope.invoke() {
        Text("تغییر", color = CalteroTheme.colorScheme.primary, style = calteroTypography.labelMedium)
    }
}
