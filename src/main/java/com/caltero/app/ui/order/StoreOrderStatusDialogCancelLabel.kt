package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroUiUx

/* compiled from: StoreOrderDetailScreen.kt */
internal object StoreOrderStatusDialogCancelLabel {

    /**
     * Muted Text3 colour marks this as the dismiss action. It needs RowScope, so it can only go in
     * a Row slot.
     */
    @JvmField
    val lambda: @Composable RowScope.() -> Unit = {
        Text("انصراف", color = CalteroUiUx.Text3)
    }
}
