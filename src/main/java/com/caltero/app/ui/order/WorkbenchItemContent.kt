package com.caltero.app.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

// Stage filter chip shown for one entry of the stage list; tapping it selects that stage.
class WorkbenchItemContent(
    private val items: List<Pair<String, String>>,
    private val activeStageFilter: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val stage = item.first
        val label = item.second
        val isActive = activeStageFilter.value == stage
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(if (isActive) CalteroUiUx.purple.copy(alpha = 0.25f) else CalteroUiUx.cardBgDark)
                .border(1.dp, if (isActive) CalteroUiUx.purple else CalteroUiUx.borderDark, RoundedCornerShape(14.dp))
                .clickable(
                    onClick = remember(stage) { StageFilterSelectAction(stage, activeStageFilter) }
                )
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = label,
                color = if (isActive) CalteroUiUx.purple else CalteroUiUx.text2,
                fontSize = 11.5.sp,
                fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
