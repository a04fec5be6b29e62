package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("FunctionName")
internal object ReleasePaymentToArtistButtonLabel {
    /**
     * Label for releasing payment to the artist; shares white bold 12sp styling with the
     * delivery-confirmation label.
     */
    val content: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            "آزادسازی وجه به هنرمند",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }

}
