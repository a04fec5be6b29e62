package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/* compiled from: StoreOrderDetailScreen.kt */
internal object StoreOrderCancelButtonLabel {

    /**
     * Red text marks this as a destructive action. The 12sp size keeps it smaller than the primary
     * white-on-colour action.
     */
    @JvmField
    val lambda: @Composable RowScope.() -> Unit = {
        Text("لغو سفارش", color = CalteroUiUx.Red, fontSize = 12.sp)
    }
}
