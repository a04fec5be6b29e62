package com.caltero.app.ui.shop

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Holds the toolbar back icon as one shared lambda instead of allocating it on each call.
 */
object CartScreenBackIcon {
    /**
     * The content description lets screen readers announce the control.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            CalteroIcons.navArrowLeft,
            contentDescription = "بازگشت",
            tint = CalteroUiUx.textMain
        )
    }
}
