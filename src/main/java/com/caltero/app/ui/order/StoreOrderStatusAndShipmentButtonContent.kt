package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.R

/* compiled from: StoreOrderDetailScreen.kt */
internal object StoreOrderStatusAndShipmentButtonContent {

    /**
     * Null content description leaves the text as the only label for screen readers. The 8dp
     * spacer separates icon and text. The white tint and text need a dark button colour behind
     * them.
     */
    @JvmField
    val lambda: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_check), null, Modifier.size(18.dp), tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text("تغییر وضعیت و ثبت ارسال مرسوله", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
