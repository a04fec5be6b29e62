package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Quantity-decrease icon. It is sized 16.dp, the same as the increase icon, so the stepper stays
 * symmetric.
 */
object CartScreenDecreaseQuantityIcon {
    /**
     * It is kept in textMain so it reads as less prominent than increase.
     */
    val decreaseIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Remove,
            contentDescription = "کاهش",
            modifier = Modifier.size(16.dp),
            tint = CalteroUiUx.textMain
        )
    }
}
