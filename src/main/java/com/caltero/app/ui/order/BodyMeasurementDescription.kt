package com.caltero.app.ui.order

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.ui.theme.CalteroTheme
import com.caltero.app.ui.theme.calteroTypography

/**
 * The ColumnScope receiver restricts it to a Column. It states that body measurement and full
 * garment tailoring are not offered, only embroidery and partial stitching. Padding is 12dp on all
 * sides.
 */
internal object BodyMeasurementDescription {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            "نژوا خدمات اندازه‌گیری سایز بدن و دوخت لباس کامل ارائه نمی‌دهد؛ تمرکز نژوا منحصراً بر سفارش‌های تخصصی سوزن‌دوزی، گلدوزی، اجرای طرح‌های سنتی و دوخت‌های جزئی روی پارچه یا بخش‌های مشخصی از لباس است.",
            modifier = Modifier.padding(12.dp),
            color = CalteroTheme.colorScheme.onSurfaceVariant,
            style = calteroTypography.bodySmall,
        )
    }
}
