package com.caltero.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.R
import com.caltero.app.models.Product
import com.caltero.app.ui.theme.CalteroUiUx

// One product row in the search results; the image falls back to a shop icon when there is no URL.
class SearchProductItem(private val items: List<Product>, private val onNavigateProductDetail: (Product) -> Unit) {
    /**
     * Called once per visible row with the lazy list's index; the scope parameter is accepted but
     * not read here.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Index must lie in 0 until items.size, otherwise the list throws; the caller's item count
        // has to match this same list.
        val product = items.get(index)
        // Clip comes before background and border so the fill and the click ripple both follow the
        // 14dp rounded corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(CalteroUiUx.surfaceCard)
                .border(1.dp, CalteroUiUx.border, RoundedCornerShape(14.dp))
                .clickable(
                    onClick = { onNavigateProductDetail(product) }
                )
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        )
        {
            // An empty URL skips the network load entirely and shows a placeholder of the same
            // 62dp size, so rows keep equal height.
            if (product.imageUrl.isNotEmpty()) {
                AsyncImage(
                    model = product.imageUrl,
                    contentDescription = product.title,
                    modifier = Modifier
                        .size(62.dp)
                        .clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Crop
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(62.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(CalteroUiUx.surfaceInput),
                    contentAlignment = Alignment.Center
                ) {
                    // Null description because the icon is decorative; the row's title text
                    // already names the product.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_shop),
                        contentDescription = null,
                        tint = CalteroUiUx.textMuted
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1f lets the text column take all width left after the image and arrow, so the
            // arrow stays pinned at the row end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                // Single line with ellipsis keeps long titles from growing the row.
                Text(
                    text = product.title,
                    color = CalteroUiUx.textMain,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "${formatRial(product.price.toLong())} ریال",
                    color = CalteroUiUx.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // A left arrow reads as "forward" in a right-to-left layout.
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = "مشاهده",
                modifier = Modifier.size(16.dp),
                tint = CalteroUiUx.textMuted
            )
        }
    }
}
