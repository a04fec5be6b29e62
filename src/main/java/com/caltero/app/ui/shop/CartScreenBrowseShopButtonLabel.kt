package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.caltero.app.ui.theme.calteroTypography

/**
 * Label for the empty-cart button that sends the user to the shop.
 */
object CartScreenBrowseShopButtonLabel {
    /**
     * RowScope receiver matches button content.
     */
    val browseShopLabel: @Composable RowScope.() -> Unit = {
        Text(
            "مشاهده بازارچه نژوا",
            style = calteroTypography.labelLarge,
            fontWeight = FontWeight.Bold
        )
    }
}
