package com.caltero.app.ui.tailors

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroUiUx
import com.caltero.app.ui.theme.calteroTypography

/**
 * Holds fixed composable lambdas for the tailors screen as single shared instances, so callers
 * pass the same object on every recomposition instead of allocating a new lambda each time.
 */
internal object ComposableSingletonsTailorsScreen {
    /**
     * JvmField exposes each lambda as a plain static field with no getter, so Java-side or
     * generated callers read it directly.
     */
    @kotlin.jvm.JvmField
    val lambda_1: @Composable RowScope.() -> Unit = { Text(text = "نمایش همه خیاطان نژوا", color = CalteroUiUx.primaryLight) }

    /**
     * Identical to lambda_5 in text and color but kept as a separate instance; changing one does
     * not change the other.
     */
    @kotlin.jvm.JvmField
    val lambda_2: @Composable RowScope.() -> Unit = { Text(text = "بستن", color = CalteroUiUx.textMuted) }

    /**
     * Used as a title slot with no RowScope receiver, unlike the button-content lambdas.
     */
    @kotlin.jvm.JvmField
    val lambda_3: @Composable () -> Unit = { Text(text = "انتخاب شهر خیاط", color = CalteroUiUx.textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold) }

    @kotlin.jvm.JvmField
    val lambda_4: @Composable RowScope.() -> Unit = { Text(text = "همه شهرها", color = CalteroUiUx.primaryLight, fontWeight = FontWeight.Bold) }

    @kotlin.jvm.JvmField
    val lambda_5: @Composable RowScope.() -> Unit = { Text(text = "بستن", color = CalteroUiUx.textMuted) }

    @kotlin.jvm.JvmField
    val lambda_6: @Composable () -> Unit = { Text(text = "انتخاب مهارت و تخصص", color = CalteroUiUx.textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold) }

    @kotlin.jvm.JvmField
    val lambda_7: @Composable RowScope.() -> Unit = { Text(text = "همه مهارت‌ها", color = CalteroUiUx.primaryLight, fontWeight = FontWeight.Bold) }

    @kotlin.jvm.JvmField
    val lambda_8: @Composable () -> Unit = {
        Text(
            text = "جستجوی خیاط، مهارت، شهر...",
            color = CalteroUiUx.textSubtle,
            style = calteroTypography.bodyMedium
        )
    }

    /**
     * The contentDescription gives the search icon a spoken label for accessibility services.
     */
    @kotlin.jvm.JvmField
    val lambda_9: @Composable () -> Unit = {
        Icon(
            CalteroIcons.Search,
            contentDescription = "جستجو",
            tint = CalteroUiUx.textMuted
        )
    }

    @kotlin.jvm.JvmField
    val lambda_10: @Composable RowScope.() -> Unit = { Text(text = "پاک‌سازی", color = CalteroUiUx.red, fontSize = 11.sp) }

    @kotlin.jvm.JvmField
    val lambda_11: @Composable RowScope.() -> Unit = {
        Text(
            text = "سفارش دوخت",
            color = CalteroUiUx.primaryLight,
            fontWeight = FontWeight.Bold,
            style = calteroTypography.labelLarge
        )
    }

    /**
     * Sets no color, so the text takes the content color supplied by the enclosing button.
     */
    @kotlin.jvm.JvmField
    val lambda_12: @Composable RowScope.() -> Unit = {
        Text(
            text = "چت با خیاط",
            fontWeight = FontWeight.Bold,
            style = calteroTypography.labelLarge
        )
    }
}
