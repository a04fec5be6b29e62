package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("FunctionName")
internal object ConfirmDeliveryAndSatisfactionButtonLabel {
    /**
     * Label confirming delivery and full satisfaction; white bold 12sp, matching the release-funds
     * label so both actions read alike.
     */
    val content: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            "تایید تحویل و رضایت کامل",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }

}
