package com.caltero.app.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Renders one filter chip per index; exactly one chip matches `selected`, or none when no key
 * equals it.
 */
private class FilterRowItemContent(
    private val items: List<Pair<String, String>>,
    private val selected: String,
    private val onSelect: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each pair is (key, label): the key goes to onSelect and the comparison, and only the
        // label is shown.
        val (key, label) = items[index]
        val isSelected = selected == key
        // Clip comes before background and border so both follow the 20dp rounded shape; padding
        // after clickable keeps the whole chip tappable.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(if (isSelected) CalteroUiUx.primaryDark else CalteroUiUx.surfaceCard)
                .border(1.dp, if (isSelected) CalteroUiUx.primaryLight else CalteroUiUx.border, RoundedCornerShape(20.dp))
                .clickable { onSelect(key) }
                .padding(horizontal = 14.dp, vertical = 7.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                label,
                color = if (isSelected) Color.White else CalteroUiUx.textSubtle,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}
