package com.caltero.app.ui.vision

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.models.Tailor
import com.caltero.app.ui.theme.CalteroTheme

/**
 * Shares the card styling of ResultCardItem so both cards match. The tailor list is read from
 * state that the analysis handlers replace, never append to, so it holds at most four entries.
 */
@Composable
internal fun RecommendedTailorItem(
    recommendedTailors: MutableState<List<Tailor>>,
    onNavigateTailorProfile: (Tailor) -> Unit,
    onNavigateNewOrder: (Tailor) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CalteroTheme.colorScheme.surface)
    ) {
        // Both navigation callbacks receive the clicked Tailor.
        TailorCardContent(recommendedTailors, onNavigateTailorProfile, onNavigateNewOrder)
    }
}
