package com.caltero.app.ui.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

private class PremiumScreenItemContent(
    private val onNavigateBack: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tapping the arrow calls onNavigateBack; this row adds no other back
                    // handling.
                    IconButton(onClick = onNavigateBack) {
                        // The icon has no content description, so screen readers announce only the
                        // button itself.
                        Icon(Icons.AutoMirrored.Rounded.ArrowForward, contentDescription = null, tint = CalteroUiUx.textMain)
                    }
                    // Weight 1f makes the title take all width left over, which pushes the badge
                    // to the far end.
                    Text(
                        "باشگاه مشتریان نزوا",
                        modifier = Modifier.weight(1f),
                        color = CalteroUiUx.textMain,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The badge is fixed at 22dp so it stays the same size whatever the title
                    // length.
                    Icon(Icons.Filled.Verified, contentDescription = null, modifier = Modifier.size(22.dp), tint = CalteroUiUx.gold)
                }
    }
}
