package com.caltero.app.ui.marketplace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * These lambdas live in vals, so each is built once and the same instance is reused on every
 * recomposition rather than reallocated. lambda_3 takes a RowScope receiver, so it fits content
 * slots that lay out in a Row, such as a button's label.
 */
object ComposableSingletonsMarketplaceScreenKt {

    // Top bar title
    internal val lambda_1: @Composable () -> Unit = {
        Text(
            "\u0628\u0627\u0632\u0627\u0631\u0686\u0647 \u0627\u0635\u06cc\u0644 \u0646\u0698\u0648\u0627",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Back navigation icon
    internal val lambda_2: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = "\u0628\u0627\u0632\u06af\u0634\u062a",
            tint = Color.White
        )
    }

    // Retry button label
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text("\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f", color = Color.White)
    }
}
