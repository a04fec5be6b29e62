package com.caltero.app.ui.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.caltero.app.ui.theme.CalteroUiUx

/** A plan of GET premium/plans/ ("plans"). */
data class PremiumPlan(
    val id: String,
    val title: String,
    val durationDays: Int,
    val priceToman: Long,
    val priceRial: Long,
    val monthlyEquivalent: String,
    val discountLabel: String,
    val featured: Boolean,
)

/** A benefit of GET premium/plans/ ("benefits"); icon is a name the screen maps to an icon. */
data class PremiumBenefit(val icon: String, val title: String, val desc: String)

/** Rounded card of the premium screen: its background, a thin border and inner padding. */
@Composable
fun CalteroCard(
    modifier: Modifier = Modifier,
    background: Color = CalteroUiUx.surface,
    contentPadding: PaddingValues = PaddingValues(),
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(CalteroUiUx.radiusLg)
    Box(modifier.clip(shape).background(background).border(1.dp, CalteroUiUx.stroke, shape).padding(contentPadding)) {
        content()
    }
}
