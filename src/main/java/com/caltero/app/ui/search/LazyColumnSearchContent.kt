package com.caltero.app.ui.search

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository

internal class LazyColumnSearchContent(
    private val recentQueries: SnapshotStateList<String>,
    private val gridColumns: Int,
    private val quickChips: List<String>,
    private val queryState: MutableState<String>,
    private val repository: CalteroRepository,
    private val usersListState: MutableState<List<User>>,
    private val tailorsListState: MutableState<List<User>>,
    private val postsListState: MutableState<List<Post>>,
    private val productsListState: MutableState<List<Product>>,
    private val openOrdersListState: MutableState<List<OpenOrderSearchResult>>,
    private val isLoadingState: MutableState<Boolean>,
    private val showcasePostsState: MutableState<List<Post>>,
    private val showcaseTailorsState: MutableState<List<Tailor>>,
    private val context: Context,
    private val onNavigateUserProfile: (String) -> Unit,
    private val onNavigatePostDetail: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            QuickChipsItem(
                quickChips,
                queryState,
                repository,
                usersListState,
                tailorsListState,
                postsListState,
                productsListState,
                openOrdersListState,
                isLoadingState,
                showcasePostsState,
                showcaseTailorsState,
                context,
            )
        }
        if (showcaseTailorsState.value.isNotEmpty()) {
            lazyColumn.item {
                ShowcaseTailorsItem(onNavigateUserProfile, showcaseTailorsState)
            }
        }
        if (recentQueries.isNotEmpty()) {
            lazyColumn.item {
                RecentQueriesItem(
                    recentQueries,
                    queryState,
                    repository,
                    usersListState,
                    tailorsListState,
                    postsListState,
                    productsListState,
                    openOrdersListState,
                    isLoadingState,
                    showcasePostsState,
                    showcaseTailorsState,
                    context,
                )
            }
        }
        if (showcasePostsState.value.isNotEmpty()) {
            lazyColumn.item {
                PostsShowcaseHeader()
            }
            val showcaseRows = showcasePostsState.value.take(18).chunked(gridColumns)
            lazyColumn.items(showcaseRows) { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowItems.forEach { post ->
                        PostSearchGridTile(
                            post = post,
                            onClick = PostGridClick(onNavigatePostDetail, post),
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Fill a short last row so tiles keep the same width.
                    repeat(gridColumns - rowItems.size) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
