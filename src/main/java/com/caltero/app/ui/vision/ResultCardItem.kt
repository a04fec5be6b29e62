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
 * Wraps the result body in a full-width rounded card on the theme surface colour. The recommended
 * list is passed as shared state, so the content reads whatever the analysis handlers last stored.
 */
@Composable
internal fun ResultCardItem(
    result: String,
    onNavigateNewOrder: (Tailor) -> Unit,
    recommendedTailors: MutableState<List<Tailor>>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CalteroTheme.colorScheme.surface)
    ) {
        // Same state object the handlers write, so updates recompose this content.
        ResultCardContent(result, onNavigateNewOrder, recommendedTailors)
    }
}
