package com.caltero.app.ui.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * The ad's target: a row of the user's posts or products by the ad type; a tap hands the id to
 * onPostSelected or onProductSelected.
 */
@Composable
internal fun AdsTargetPicker(
    adType: String,
    posts: List<PromotablePost>,
    products: List<PromotablePost>,
    selectedPostId: Int?,
    selectedProductId: Int?,
    onPostSelected: (Int) -> Unit,
    onProductSelected: (Int) -> Unit,
) {
    val visibleSelect = posts
    val productsSelect = products

    // Any adType other than "promoted_post" falls back to the products list, so an unknown or
    // empty type shows products rather than nothing.
    val viewerList = if (adType == "promoted_post") visibleSelect else productsSelect

    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Items are keyed by index only; if the list changes order, a card's state follows its
        // position, not its id. An empty list renders an empty row.
        items(viewerList.size) { idx ->
            val p = viewerList[idx]
            // The highlight is checked against the same id the click writes, so a post and a
            // product sharing an id never both appear selected in one view.
            val isSelected = if (adType == "promoted_post") {
                selectedPostId == p.id
            } else {
                selectedProductId == p.id
            }

            // Fixed 128 dp width keeps cards uniform in the horizontal row regardless of title
            // length.
            Column(
                modifier = Modifier
                    .width(128.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(CalteroUiUx.surfaceCard)
                    .border(
                        width = if (isSelected) 1.5.dp else 1.dp,
                        color = if (isSelected) CalteroUiUx.primaryLight else CalteroUiUx.border,
                        shape = RoundedCornerShape(16.dp)
                    )
                    .clickable {
                        // Selection goes to one of two independent ids by the current ad type, so
                        // switching type keeps the other list's choice intact.
                        if (adType == "promoted_post") {
                            onPostSelected(p.id)
                        } else {
                            onProductSelected(p.id)
                        }
                    }
            ) {
                // The image and check icon share a Box so the icon overlays the image's top-right
                // corner instead of taking its own space.
                Box(contentAlignment = Alignment.TopStart) {
                    AsyncImage(
                        model = p.imageUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(92.dp)
                            .background(CalteroUiUx.surfaceInput),
                        contentScale = ContentScale.Crop
                    )
                    if (isSelected) {
                        Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = null,
                            tint = CalteroUiUx.primaryLight,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(6.dp)
                                .size(19.dp)
                        )
                    }
                }
                // Titles are capped at two lines so cards keep a bounded height beside each other.
                Text(
                    text = p.title,
                    color = CalteroUiUx.textMain,
                    modifier = Modifier.padding(8.dp),
                    fontSize = 10.5.sp,
                    maxLines = 2,
                    lineHeight = 15.sp
                )
            }
        }
    }
}
