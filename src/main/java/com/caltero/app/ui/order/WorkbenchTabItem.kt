package com.caltero.app.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.R
import com.caltero.app.ui.theme.CalteroUiUx

/* Tab item composable */
class WorkbenchTabItem(
    private val items: Array<WorkbenchTab>,
    private val requisitionsList: List<ProductRequisition>,
    private val activeOrdersList: List<RitualOrder>,
    private val selectedTab: androidx.compose.runtime.MutableState<WorkbenchTab>,
    private val myProducts: androidx.compose.runtime.MutableState<List<MarketProduct>>,
    private val storeOrders: androidx.compose.runtime.MutableState<List<RitualOrder>>,
    private val customerOrders: androidx.compose.runtime.MutableState<List<RitualOrder>>,
    private val kycStatus: androidx.compose.runtime.MutableState<String>
) {
    /**
     * Draws one chip of the tab row for position idx in items; idx must be a valid index into
     * items or the lookup throws.
     */
    @androidx.compose.runtime.Composable
    fun invoke(
        scope: LazyItemScope, idx: Int
    ) = with(scope) {
        val tab = items[idx]
        val title = tab.title
        val active = selectedTab.value == tab
        // The when is exhaustive over WorkbenchTab, so adding a tab forces a count choice here;
        // REVENUE never shows a badge.
        val count = when (tab) {
            WorkbenchTab.REQUISITIONS -> requisitionsList.size
            WorkbenchTab.ACTIVE -> activeOrdersList.size
            WorkbenchTab.STORE_PRODUCTS -> myProducts.value.size
            WorkbenchTab.STORE_ORDERS -> storeOrders.value.size
            WorkbenchTab.CUSTOMER_ORDERS -> customerOrders.value.size
            // KYC maps to 1 only for the exact string "verified", any other status, including
            // empty, gives 0.
            WorkbenchTab.KYC -> if (kycStatus.value == "verified") 1 else 0
            WorkbenchTab.REVENUE -> 0
        }

        // Remembered per tab so the click lambda keeps its identity across recompositions while
        // the tab stays the same.
        val onClick = androidx.compose.runtime.remember(tab) { { selectedTab.value = tab } }
        // The border colour goes transparent when active but the 1.dp width stays, so the chip
        // keeps its size when selection changes.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(if (active) CalteroUiUx.purple else CalteroUiUx.cardBgDark)
                .border(
                    1.dp,
                    if (active) Color.Transparent else CalteroUiUx.borderDark,
                    RoundedCornerShape(20.dp)
                )
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title,
                    color = if (active) Color.White
                    else CalteroUiUx.text2,
                    fontSize = 12.5.sp,
                    fontWeight = if (active)
                        FontWeight.Bold
                    else
                        FontWeight.Medium
                )
                // KYC is excluded because its count only flags verification; it shows the icon
                // below instead of a number.
                if (count > 0 && tab != WorkbenchTab.KYC) {
                    Spacer(Modifier.width(6.dp))
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(
                                if (active)
                                    Color.White
                                else
                                    CalteroUiUx.purple
                            )
                            .padding(horizontal = 6.dp, vertical = 1.dp)
                    ) {
                        // The badge colours invert the chip's: white on purple when idle, purple
                        // on white when active.
                        Text(
                            "$count",
                            color = if (active)
                                CalteroUiUx.purple
                            else
                                Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // Tint is Unspecified so the drawable keeps its own colours rather than taking the
                // content colour.
                if (tab == WorkbenchTab.KYC && kycStatus.value == "verified") {
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        painter = painterResource(R.drawable.badge_gold_verify),
                        contentDescription = "تایید شده",
                        modifier = Modifier.size(14.dp),
                        tint = androidx.compose.ui.graphics.Color.Unspecified
                    )
                }
            }
        }
    }
}
