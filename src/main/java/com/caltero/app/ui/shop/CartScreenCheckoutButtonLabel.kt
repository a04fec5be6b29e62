package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.caltero.app.ui.theme.calteroTypography

/**
 * Label for the checkout button.
 */
object CartScreenCheckoutButtonLabel {
    /**
     * The RowScope receiver matches the slot type of a Material3 button's content parameter.
     */
    val checkoutButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "ادامه جهت ثبت آدرس و تسویه امن",
            style = calteroTypography.labelLarge,
            fontWeight = FontWeight.Bold
        )
    }
}
