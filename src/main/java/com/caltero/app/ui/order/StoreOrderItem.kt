package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.text.NumberFormat

// Item content for the store orders list
class StoreOrderItem(
    private val pendingSo: List<com.caltero.app.models.StoreOrder>,
    private val nf: NumberFormat,
    private val onNavigateStoreOrderDetail: ((Int) -> Unit)?,
    private val viewingStoreOrderId: MutableState<Int?>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws IndexOutOfBoundsException if index is outside pendingSo, which is fixed at
        // construction.
        val so = pendingSo[index]
        val IFormatter = nf
        // Built fresh on each recomposition with no remember, so the card receives a new lambda
        // instance each time.
        val onNavigate = StoreOrderNavigateAction(onNavigateStoreOrderDetail, so, viewingStoreOrderId)

        StoreOrderCard(
            so,
            IFormatter,
            onNavigate
        )
    }
}
