package com.caltero.app.ui.ads

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

@Composable
fun LazyItemScope.AdsTargetHeader(
    adType: String
) {

    // Only "promoted_post" gets the post label; "promoted_product", "banner" and any unknown value
    // all fall through to the product label.
    val label =
        when (adType) {

            "promoted_post" ->
                "انتخاب پست"

            else ->
                "انتخاب محصول"
        }

    Text(

        text = label,

        modifier = Modifier.padding(
            horizontal = 16.dp,
            vertical = 12.dp
        ),

        color = CalteroUiUx.textMain,

        fontSize = 13.sp,

        fontWeight =
            FontWeight.Bold
    )
}
