package com.caltero.app.ui.order

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroTheme

/**
 * The object is called like a function via invoke, so call sites read BackArrowIcon(). The
 * description gives screen readers a label.
 */
internal object BackArrowIcon {
    @Composable
    operator fun invoke() {
        Icon(CalteroIcons.navArrowLeft, contentDescription = "بازگشت", tint = CalteroTheme.colorScheme.onSurface)
    }
}
