package com.caltero.app.ui.search

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.R
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Renders the recent-queries block of the search screen: a header with a clear-all action, then up
 * to five query rows. All result and loading states are passed through untouched so that tapping a
 * row can rerun the full search.
 */
@Composable
internal fun LazyItemScope.SearchScreenItemContent(
    recentQueries: SnapshotStateList<String>,
    queryState: MutableState<String>,
    repository: CalteroRepository,
    usersListState: MutableState<List<User>>,
    tailorsListState: MutableState<List<User>>,
    postsListState: MutableState<List<Post>>,
    productsListState: MutableState<List<Product>>,
    openOrdersListState: MutableState<List<OpenOrderSearchResult>>,
    isLoadingState: MutableState<Boolean>,
    showcasePostsState: MutableState<List<Post>>,
    showcaseTailorsState: MutableState<List<Tailor>>,
    context: Context,
) {
    // Header row: title on the start side, clear-history action pushed to the far side by
    // SpaceBetween.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "جستجوهای اخیر", fontSize = 14.5.sp, fontWeight = FontWeight.Bold, color = CalteroUiUx.textMain)
        // Clearing the snapshot list recomposes this block with no rows; the header itself stays
        // visible even when the history is empty.
        Text(
            text = "پاک کردن تاریخچه",
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            color = CalteroUiUx.primary,
            modifier = Modifier.clickable(
                onClick = {
                    recentQueries.clear()
                }
            )
        )
    }
    Spacer(modifier = Modifier.height(6.dp))
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Only the five most recent queries are shown
        for (query in recentQueries.take(5)) {
            // Clip comes before background and clickable so both the fill and the ripple follow
            // the 12dp rounded shape; padding comes last so the whole card, not just the text, is
            // tappable.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(CalteroUiUx.surfaceCard)
                    .border(0.8.dp, CalteroUiUx.border, RoundedCornerShape(12.dp))
                    .clickable(
                        onClick = {
                            executeSmartSearch(
                                query = query,
                                queryState = queryState,
                                repository = repository,
                                usersListState = usersListState,
                                tailorsListState = tailorsListState,
                                postsListState = postsListState,
                                productsListState = productsListState,
                                openOrdersListState = openOrdersListState,
                                isLoadingState = isLoadingState,
                                showcasePostsState = showcasePostsState,
                                showcaseTailorsState = showcaseTailorsState,
                                context = context
                            )
                        }
                    )
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Decorative clock icon, so it has no content description.
                Icon(
                    painter = painterResource(R.drawable.ic_clock),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = CalteroUiUx.textSubtle
                )
                Spacer(modifier = Modifier.width(10.dp))
                // Weight 1f lets the query text take the leftover width, keeping the remove icon
                // pinned at the row's end.
                Text(
                    text = query,
                    fontSize = 13.sp,
                    color = CalteroUiUx.textMain,
                    modifier = Modifier.weight(1f)
                )
                // Removes the first entry equal to this query. The nested clickable takes the tap,
                // so removing does not also trigger the row's search.
                Icon(
                    painter = painterResource(R.drawable.ic_xmark),
                    contentDescription = "حذف",
                    modifier = Modifier.size(15.dp).clickable(onClick = {
                        recentQueries.remove(query)
                    }),
                    tint = CalteroUiUx.textSubtle
                )
            }
        }
    }
}
