package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroUiUx

/* compiled from: WorkbenchScreen.kt */
internal object WorkbenchDialogCancelLabel {

    /**
     * Same muted dismiss label as the order dialog. It needs RowScope, so it fits only Row-scoped
     * slots.
     */
    @JvmField
    val lambda: @Composable RowScope.() -> Unit = {
        Text("انصراف", color = CalteroUiUx.Text3)
    }
}
