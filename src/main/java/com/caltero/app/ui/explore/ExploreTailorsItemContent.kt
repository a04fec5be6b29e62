package com.caltero.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.caltero.app.models.Tailor

/**
 * Renders one tailor row in the lazy list, wiring profile, order and chat actions to that tailor.
 */
private class ExploreTailorsItemContent(
    private val items: List<Tailor>,
    private val onNavigateProfile: (Tailor) -> Unit,
    private val onNavigateNewOrder: (Tailor) -> Unit,
    private val onNavigateChat: (Tailor) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits 0xe track the scope; 4 marks changed and 2 unchanged when the caller did not
        // already know.
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Bits 0x70 track the index; 32 marks changed and 16 unchanged.
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skip recomposition when neither the scope nor the index changed
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    key = -632812321,
                    dirty1 = dirty,
                    dirty2 = -1,
                    info = "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // Each action lambda closes over this tailor, so taps act on the row shown.
            val tailor = items[index]
            TailorExploreCard(
                tailor = tailor,
                onNavigateProfile = { onNavigateProfile(tailor) },
                onNavigateNewOrder = { onNavigateNewOrder(tailor) },
                onNavigateChat = { onNavigateChat(tailor) },
                composer,
                8
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
