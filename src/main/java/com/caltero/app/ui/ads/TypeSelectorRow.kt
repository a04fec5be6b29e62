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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Three equal-width cards that write one of "promoted_post", "promoted_product" or "banner" into
 * the shared ad type state; the other screens compare against these exact strings.
 */
@Composable
fun LazyItemScope.TypeSelectorRow(
    adType: MutableState<String>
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

        // Each card is selected only when the state holds its exact string, so any other value
        // leaves all three unselected.
        TypeCard(

            title = "پست",

            icon = Icons.Filled.Image,

            selected =
                adType.value ==
                        "promoted_post",

            modifier = Modifier.weight(1f)

        ) {

            adType.value =
                "promoted_post"
        }

        // weight(1f) on every card splits the row width evenly after the 8dp gaps.
        TypeCard(

            title = "محصول",

            icon = Icons.Filled.ShoppingBag,

            selected =
                adType.value ==
                        "promoted_product",

            modifier = Modifier.weight(1f)

        ) {

            adType.value =
                "promoted_product"
        }

        TypeCard(

            title = "بنر",

            icon = Icons.Filled.Campaign,

            selected =
                adType.value ==
                        "banner",

            modifier = Modifier.weight(1f)

        ) {

            adType.value =
                "banner"
        }
    }
}
