package com.caltero.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.models.Product
import com.caltero.app.ui.theme.CalteroUiUx

// Result types, tab chip and cards of the search screen (SearchScreenKt.kt).

enum class SearchTab(val label: String) {
    ALL("همه"),
    POSTS("نمونه کارها"),
    TAILORS("خیاطان"),
    USERS("کاربران"),
    PRODUCTS("محصولات"),
    ORDERS("سفارش‌های آزاد"),
}

/** An open tailoring request found by the global search; budget in rial. */
data class OpenOrderSearchResult(
    val id: Int,
    val title: String,
    val description: String,
    val budget: Long,
    val city: String,
    val customer: String,
)

/** One tab chip with its result count, e.g. "کاربران (3)"; a tap selects the tab. */
@Composable
fun TabSelectorChip(tab: SearchTab, selectedTab: MutableState<SearchTab>, count: Int) {
    val isSelected = selectedTab.value == tab
    Box(
        Modifier.clip(RoundedCornerShape(20.dp))
            .background(if (isSelected) CalteroUiUx.primary else CalteroUiUx.surfaceCard)
            .border(1.dp, if (isSelected) Color.Transparent else CalteroUiUx.border, RoundedCornerShape(20.dp))
            .clickable { selectedTab.value = tab }
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(
            "${tab.label} ($count)",
            color = if (isSelected) Color.White else CalteroUiUx.textMain,
            fontSize = 12.5.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/** Grid cell of a marketplace product; a user's view also names the seller. */
@Composable
fun ProductCard(product: Product, modifier: Modifier = Modifier, isUserView: Boolean, onClick: () -> Unit) {
    Column(
        modifier.clip(RoundedCornerShape(14.dp)).background(CalteroUiUx.surfaceCard)
            .border(1.dp, CalteroUiUx.border, RoundedCornerShape(14.dp)).clickable { onClick() },
    ) {
        AsyncImage(
            model = product.imageUrl.ifBlank { null },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(120.dp).background(CalteroUiUx.surfaceInput),
        )
        Column(Modifier.padding(8.dp)) {
            Text(product.title, color = CalteroUiUx.textMain, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${formatRial(product.price.toLong())} ریال", color = CalteroUiUx.primary, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
            if (isUserView && product.sellerUsername.isNotBlank()) {
                Text("@${product.sellerUsername}", color = CalteroUiUx.textMuted, fontSize = 10.5.sp, maxLines = 1)
            }
        }
    }
}

/** Card of an open tailoring request: title, description, city, customer and budget. */
@Composable
fun OpenOrderCard(order: OpenOrderSearchResult, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CalteroUiUx.surfaceCard)
            .border(1.dp, CalteroUiUx.border, RoundedCornerShape(16.dp)).clickable { onClick() }.padding(12.dp),
    ) {
        Text(order.title, color = CalteroUiUx.textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        if (order.description.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(order.description, color = CalteroUiUx.textMuted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                listOf(order.city, order.customer.takeIf { it.isNotBlank() }?.let { "@$it" }.orEmpty()).filter { it.isNotBlank() }.joinToString(" • "),
                color = CalteroUiUx.textSubtle, fontSize = 11.sp, modifier = Modifier.weight(1f),
            )
            Text("${formatRial(order.budget)} ریال", color = CalteroUiUx.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
