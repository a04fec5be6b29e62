package com.caltero.app.ui.ads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Three equal-width cards that hand one of "promoted_post", "promoted_product" or "banner" to
 * onChange; the other screens compare against these exact strings.
 */
@Composable
fun LazyItemScope.AdsTypeSelector(
    adType: String,
    onChange: (String) -> Unit
) {

    Row(

        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 14.dp
            ),

        horizontalArrangement =
            Arrangement.spacedBy(8.dp),

        verticalAlignment =
            Alignment.Top
    ) {

        // Each card is selected only when adType is its exact string, so any other value
        // leaves all three unselected.
        TypeCard(

            title = "پست",

            icon = Icons.Filled.Image,

            selected =
                adType ==
                        "promoted_post",

            modifier = Modifier.weight(1f)

        ) {

            onChange("promoted_post")
        }

        // weight(1f) on every card splits the row width evenly after the 8dp gaps.
        TypeCard(

            title = "محصول",

            icon = Icons.Filled.ShoppingBag,

            selected =
                adType ==
                        "promoted_product",

            modifier = Modifier.weight(1f)

        ) {

            onChange("promoted_product")
        }

        TypeCard(

            title = "بنر",

            icon = Icons.Filled.Campaign,

            selected =
                adType ==
                        "banner",

            modifier = Modifier.weight(1f)

        ) {

            onChange("banner")
        }
    }
}
