package com.caltero.app.ui.vision

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroTheme
import com.caltero.app.ui.theme.calteroTypography

/**
 * Shows the four analysis toggles as one card. Each MutableState is owned by the caller and is
 * written straight from its switch, so the card keeps no state of its own; the caller reads the
 * same objects when analysis starts.
 */
@Composable
fun LazyItemScope.PatternAnalyzerOptionsItem(
    optDetectType: MutableState<Boolean>,
    optMatchBank: MutableState<Boolean>,
    optExtractMap: MutableState<Boolean>,
    optEstimateCost: MutableState<Boolean>,
) {
    // Fills the lazy list's width, so the card spans the item slot whatever the text length.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CalteroTheme.colorScheme.surface)
    ) {
        // The 12.dp spacing separates the title and the four options evenly, with no spacer items
        // needed.
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "گزینه‌های تحلیل",
                style = calteroTypography.titleMedium,
                color = CalteroTheme.colorScheme.onSurface
            )

            // Each option reads .value here, so flipping one recomposes only this card. The
            // onToggle lambda stores exactly the Boolean the switch reports, with no inversion.
            AnalysisOption(
                title = "تشخیص نوع پترن",
                desc = "تشخیص خودکار نوع الگوی سوزن‌دوزی (پلیوار، جوک، کریشی و...)",
                icon = CalteroIcons.magicWand,
                checked = optDetectType.value,
                onToggle = { optDetectType.value = it }
            )

            AnalysisOption(
                title = "مطابقت با الگوهای موجود",
                desc = "جستجو در بانک الگوها و خیاطان ماهر نژوا",
                icon = CalteroIcons.search,
                checked = optMatchBank.value,
                onToggle = { optMatchBank.value = it }
            )

            AnalysisOption(
                title = "استخراج نقشه دوخت",
                desc = "بررسی تراکم گره‌ها و ابعاد نقشه قابل دوخت",
                icon = CalteroIcons.scissor,
                checked = optExtractMap.value,
                onToggle = { optExtractMap.value = it }
            )

            AnalysisOption(
                title = "برآورد زمان و هزینه",
                desc = "محاسبه زمان تقریبی و دستمزد پیشنهادی دوخت",
                icon = CalteroIcons.wallet,
                checked = optEstimateCost.value,
                onToggle = { optEstimateCost.value = it }
            )
        }
    }
}
