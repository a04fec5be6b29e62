package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Delete-item icon, tinted red so removal stands apart from the quantity controls.
 */
object CartScreenDeleteItemIcon {
    /**
     * At 20.dp it is smaller than the default icon size, so it fits inside a cart row.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.DeleteOutline,
            contentDescription = "حذف",
            modifier = Modifier.size(20.dp),
            tint = CalteroUiUx.red
        )
    }
}
