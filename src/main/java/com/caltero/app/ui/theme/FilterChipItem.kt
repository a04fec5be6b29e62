package com.caltero.app.ui.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lazy list item content for a single filter chip; the selected chip is highlighted
 * with an animated background and scale.
 */
internal class FilterChipItem(
    private val items: List<String>,
    private val selected: String,
    private val onSelect: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items; the list size must match the lazy item count.
        val chip = items[index]
        // Matching is by string equality, so duplicate chip texts are all highlighted together.
        val isActive = chip == selected
        // Fades the background between the primary color and transparent over 220 ms when
        // selection changes.
        val chipBg by animateColorAsState(
            targetValue = if (isActive) CalteroUiUx.primary else Color.Transparent,
            animationSpec = tween(220),
            label = "chipBg",
        )
        // A damping ratio of 0.5 lets the scale overshoot past 1.04 before settling.
        val chipScale by animateFloatAsState(
            targetValue = if (isActive) 1.04f else 1.0f,
            animationSpec = spring(dampingRatio = 0.5f),
            label = "chipScale",
        )
        // Scale is applied before clip, so the highlighted chip grows by 4% and its rounded shape
        // grows with it.
        Box(
            modifier = Modifier
                .scale(chipScale)
                .clip(RoundedCornerShape(20.dp))
                .background(chipBg)
                .clickable(
                    onClick = remember(onSelect, chip) { FilterChipClick(onSelect, chip) },
                )
                .padding(horizontal = 18.dp, vertical = 7.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Selected text is bold white on the primary color; other chips use muted text on a
            // transparent background.
            Text(
                chip,
                color = if (isActive) Color.White else CalteroUiUx.textMuted,
                fontSize = 13.sp,
                fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
