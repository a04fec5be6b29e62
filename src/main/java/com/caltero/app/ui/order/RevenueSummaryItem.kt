package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.text.NumberFormat

/**
 * Lazy-list item that shows the revenue card with total revenue and the amount held in escrow,
 * formatted by the given formatter.
 */
internal class RevenueSummaryItem(
    private val totalRevenue: Long,
    private val escrowHeld: Long,
    private val formatter: NumberFormat,
) {
    context(_: LazyItemScope)
    @Composable
    operator fun invoke() {
        RevenueSummaryCard(
            totalRevenue = totalRevenue,
            escrowHeld = escrowHeld,
            formatter = formatter
        )
    }
}
