package com.caltero.app.ui.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.caltero.app.R
import com.caltero.app.models.Post
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Renders one profile grid cell for the post at a given index, using context to build image
 * requests.
 */
class ItemContent(
    private val items: List<Post>,
    private val context: Context,
) {
    @Composable
    @NonRestartableComposable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Throws if index is outside items, so the grid's item count must match items.size.
        val post = items[index]
        // Square cell via aspectRatio(1f), so a three-column grid shows equal tiles whatever the
        // image size.
        Box(
            modifier =
                Modifier
                    .aspectRatio(1f)
                    .background(CalteroUiUx.cardBgDark)
                    .border(0.5.dp, CalteroUiUx.borderDark),
            contentAlignment = Alignment.Center,
        ) {
            // Posts without an image show a camera placeholder icon
            if (post.imageUrl.isNotEmpty()) {
                // Crop fills the square without distortion; crossfade avoids an abrupt swap when
                // loading finishes.
                AsyncImage(
                    model =
                        ImageRequest
                            .Builder(context)
                            .data(post.imageUrl)
                            .crossfade(true)
                            .build(),
                    contentDescription = post.caption,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Empty contentDescription keeps the placeholder icon from being announced by
                // accessibility services.
                Icon(
                    painter = painterResource(R.drawable.ic_camera),
                    contentDescription = "",
                    modifier = Modifier.size(24.dp),
                    tint = CalteroUiUx.text3,
                )
            }
        }
    }
}
