package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/* compiled from: StoreOrderDetailScreen.kt */
internal object StoreOrderTrackingCodeFieldLabel {

    /**
     * The label only states the 24-digit length. This text does not check the input length itself.
     */
    @JvmField
    val lambda: @Composable () -> Unit = {
        Text("کد رهگیری پستی (۲۴ رقمی)", color = CalteroUiUx.Text3, fontSize = 12.sp)
    }
}
