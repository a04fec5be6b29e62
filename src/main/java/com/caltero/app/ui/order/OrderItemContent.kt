package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.caltero.app.models.Order
import com.caltero.app.ui.theme.CalteroOrderCardUiUx
import com.caltero.app.ui.theme.CalteroUiUx
import java.text.NumberFormat
import androidx.compose.runtime.MutableState
import com.caltero.app.models.StoreOrder

/**
 * Draws one order card for a lazy list row; items must hold Order instances at every index it is
 * asked for.
 */
class OrderItemContent(
    private val items: List<*>,
    private val formatter: NumberFormat,
    private val onNavigateOrderDetail: (Int) -> Unit,
) {

    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // The unchecked cast throws ClassCastException if a non-Order element reaches this index.
        val req = items[index] as Order
        val isPaid = req.isPaid
        // Paid status takes priority: a paid order shows the paid label even when price is set.
        val priceText: String = if (isPaid) {
            "\u067E\u0631\u062F\u0627\u062E\u062A \u0634\u062F\u0647"
        } else {
            // A price of zero or below shows the pending label instead of a formatted amount.
            if (req.price > 0) {
                formatter.format(req.price) + " \u062A\u0648\u0645\u0627\u0646"
            } else {
                "\u062F\u0631 \u0627\u0646\u062A\u0638\u0627\u0631 \u062A\u0648\u0627\u0641\u0642"
            }
        }
        val priceColor: Color = if (isPaid) {
            CalteroUiUx.green
        } else {
            CalteroUiUx.gold
        }
        // A blank title falls back to a label built from the order code.
        val title: String = if (req.title.isBlank()) {
            "\u0633\u0641\u0627\u0631\u0634 " + req.code
        } else {
            req.title
        }
        val tailorName: String = if (req.tailorName.isBlank()) {
            "\u062E\u06CC\u0627\u0637 \u0646\u0698\u0648\u0627"
        } else {
            req.tailorName
        }
        // Blank avatar and sample URLs become null so the card can tell "no image" apart from a
        // value.
        val tailorAvatar: String? = if (req.tailorAvatar.isBlank()) null else req.tailorAvatar
        val isTailorVerified: Boolean = req.isTailorVerified
        val daysLeft: String = if (req.daysLeft.isBlank()) {
            "\u0686\u0647\u0627\u0631 \u0631\u0648\u0632"
        } else {
            req.daysLeft
        }
        val sampleImageUrl: String? = if (req.sampleImageUrl.isBlank()) null else req.sampleImageUrl
        // Keyed on the callback and order so the click lambda is rebuilt only when either changes.
        val onCardClick: () -> Unit = remember(onNavigateOrderDetail, req) {
            { onNavigateOrderDetail(req.id) }
        }
        CalteroOrderCardUiUx(
            title = title,
            price = priceText,
            priceColor = priceColor,
            tailorName = tailorName,
            tailorAvatar = tailorAvatar,
            isVerifiedTailor = isTailorVerified,
            daysLeft = daysLeft,
            sampleImageUrl = sampleImageUrl,
            sizeLabel = "\u0639\u0646\u0648\u0627\u0646 :",
            priceLabel = "\u0647\u0632\u06CC\u0646\u0647 :",
            tailorCaptionText = "\u0627\u0637\u0644\u0627\u0639\u0627\u062A \u062E\u06CC\u0627\u0637",
            tailorAvatarDescription = "",
            onCardClick = onCardClick,
        )
    }
}

@Suppress("ParameterListWrapping")
@Composable
private fun LazyItemScope.OrderItemContent2(
    index: Int,
    items: List<StoreOrder>,
    formatter: NumberFormat?,
    onNavigateStoreOrderDetail: (StoreOrder) -> Unit,
    viewingStoreOrderId: MutableState<String>
) {
    // Index comes from the lazy list, so it must stay within items.
    val so = items[index]
    // Fails with an exception when formatter is null; callers must supply one before items render.
    StoreOrderCard(
        so,
        formatter!!,
        StoreOrderCardAction(onNavigateStoreOrderDetail, so, viewingStoreOrderId)
    )
}
