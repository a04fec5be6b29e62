package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Quantity-increase icon. It matches the decrease icon at 16.dp and is tinted primaryLight.
 */
object CartScreenIncreaseQuantityIcon {
    /**
     * Keep its size in step with decreaseIcon if either one changes.
     */
    val increaseIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            contentDescription = "افزایش",
            modifier = Modifier.size(16.dp),
            tint = CalteroUiUx.primaryLight
        )
    }
}
