package com.caltero.app.ui.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Renders one campaign row of the lazy list; index is the row's position in the campaign list.
 */
@Composable
fun LazyItemScope.AdCampaignRow(index: Int, campaign: AdCampaign) {
        // The row shows only this campaign's image, title and view counts.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 5.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(CalteroUiUx.surfaceCard)
                    .border(1.dp, CalteroUiUx.border, RoundedCornerShape(18.dp))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription leaves the image out of accessibility; the title
                // carries the meaning.
                AsyncImage(
                    model = campaign.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.size(52.dp).clip(RoundedCornerShape(12.dp)).background(CalteroUiUx.surfaceInput),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the text column all width left after the 52dp image and 10dp
                // gap, so long titles are cut at one line rather than pushing the row.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(campaign.title, color = CalteroUiUx.textMain, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Spacer(Modifier.height(5.dp))
                    // Share of the target views reached so far
                    val progress: () -> Float = remember(campaign) {
                        { (campaign.views.toFloat() / campaign.targetViews.coerceAtLeast(1)).coerceIn(0f, 1f) }
                    }
                    // The lambda form of progress lets the bar read its value during drawing;
                    // remember(campaign) keeps the same lambda across recompositions until the
                    // campaign changes.
                    LinearProgressIndicator(
                        progress = progress,
                        modifier = Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(3.dp)),
                        color = CalteroUiUx.primaryLight, trackColor = CalteroUiUx.surfaceInput
                    )
                    Spacer(Modifier.height(4.dp))
                    // The caption keeps the raw counts, so views above the target still show, e.g.
                    // "1,500 of 1,000", while the bar stays full.
                    Text("${formatPrice(campaign.views.toLong())} از ${formatPrice(campaign.targetViews.toLong())} نمایش", color = CalteroUiUx.textSubtle, fontSize = 9.5.sp)
                }
            }
}
