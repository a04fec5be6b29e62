package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Column-scoped content for a card slot; it nests its own Column so that padding and spacing apply
 * inside the caller's container.
 */
internal object WorkshopCharterCardContent {
    val content: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Both texts fill the width so that TextAlign.Right can place the right-to-left
            // Persian text against the right edge. Without fillMaxWidth the alignment has no
            // effect.
            Text(
                text = "منشور تخصصی کارگاه‌های نژوا",
                modifier = Modifier.fillMaxWidth(),
                color = CalteroUiUx.gold,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Right
            )
            // The long body text relies on a 19sp line height over an 11.5sp font to stay readable
            // when it wraps.
            Text(
                text = "خدمات کارگاه‌های نژوا منحصراً شامل سوزن‌دوزی، گلدوزی، اجرای طرح‌های سنتی روی پارچه و دوخت‌های جزئی (پیش‌سینه/زی، سرآستین، پندول، کریشی و شیراز) است و شامل اندازه‌گیری سایز بدن یا دوخت لباس کامل نمی‌باشد.",
                modifier = Modifier.fillMaxWidth(),
                color = CalteroUiUx.text2,
                fontSize = 11.5.sp,
                lineHeight = 19.sp,
                textAlign = TextAlign.Right
            )
        }
    }
}
