package com.caltero.app.ui.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.models.SupportTicket

internal class SupportStatsItem(
    private val ticketsState: MutableState<List<SupportTicket>>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Counts every loaded ticket whatever its status; for an empty list it shows 0.
            SupportStatCard(
                title = "تیکت\u200cهای من",
                value = ticketsValue(ticketsState).size.toString(),
                modifier = Modifier.weight(1f),
            )
            // The pending count covers only the two statuses below, so for example tickets open,
            // in_progress and closed give a total of 3 but show 2 here.
            SupportStatCard(
                title = "در انتظار پاسخ",
                value = ticketsValue(ticketsState).count {
                    it.status == "open" || it.status == "in_progress"
                }.toString(),
                modifier = Modifier.weight(1f),
            )
        }
    }
}
