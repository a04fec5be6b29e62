package com.caltero.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository

/**
 * Renders every result section as entries in one LazyColumn. ALL shows each non-empty section in a
 * fixed order (users, tailors, posts, products, open orders); any other tab shows only its own
 * section.
 */
@Composable
internal fun SearchResultsContent(
    selectedTab: SearchTab,
    usersList: List<User>,
    tailorsList: List<User>,
    postsList: List<Post>,
    productsList: List<Product>,
    openOrdersList: List<OpenOrderSearchResult>,
    repository: CalteroRepository,
    gridColumns: Int,
    onNavigateUserProfile: (String) -> Unit,
    onNavigatePostDetail: (String) -> Unit,
    onNavigateProductDetail: (Int) -> Unit,
    onNavigateOrderDetail: (Int) -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = NavigationUtils.ButtonContainerHeight + 16.dp),
        verticalArrangement = Arrangement.spacedBy(ProfileSpacing.Md)
    ) {
        if (selectedTab == SearchTab.ALL || selectedTab == SearchTab.USERS) {
            // A header is emitted only for a non-empty list, so a section with no results leaves
            // no empty heading behind.
            if (usersList.isNotEmpty()) {
                item { Column {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "\u0C35\u0C3F\u0C26\u0C4D\u0C35\u0C3E\u0C02\u0C38\u0C41\u0C32\u0C41 (Scholars)", // \u0C35\u0C3F\u0C26\u0C4D\u0C35\u0C3E\u0C02\u0C38\u0C41\u0C32\u0C41 (Scholars)
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                    )
                }
            }
                // Users and tailors share SearchUserItem, and a tap opens the profile by username,
                // not by numeric id.
                items(usersList) { person -> SearchUserItem(person, repository) { onNavigateUserProfile(it.username) } }
            }
        }

        if (selectedTab == SearchTab.ALL || selectedTab == SearchTab.TAILORS) {
            if (tailorsList.isNotEmpty()) {
                item { Column {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "\u0C24\u0C46\u0C32\u0C47\u0C32\u0C4B\u0C30\u0C41\u0C32\u0C41 (Tailors)", // \u0C24\u0C46\u0C32\u0C47\u0C32\u0C4B\u0C30\u0C41\u0C32\u0C41 (Tailors)
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                    )
                }
            }
                items(tailorsList) { person -> SearchUserItem(person, repository) { onNavigateUserProfile(it.username) } }
            }
        }

        if (selectedTab == SearchTab.ALL || selectedTab == SearchTab.POSTS) {
            if (postsList.isNotEmpty()) {
                item { Column {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "\u0C15\u0C3E\u0C28\u0C01\u0C41\u0C32\u0C41 (Posts)", // \u0C15\u0C3E\u0C28\u0C01\u0C41\u0C32\u0C41 (Posts)
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                    )
                }
            }
                // Each list item is one grid row of up to gridColumns posts; chunked throws if
                // gridColumns is not positive. With 7 posts and gridColumns = 3 this yields rows
                // of 3, 3 and 1.
                items(postsList.chunked(gridColumns)) { postRow ->
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
                        // The inner Row takes the full width through weight(1f), so the per-cell
                        // weights below split that width evenly across gridColumns slots.
                        Row(
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            postRow.forEach { post ->
                                Box(modifier = Modifier.weight(1f)) { SearchPostRowItem(post, onNavigatePostDetail) }
                            }
                            // Fill the last, shorter row so every cell keeps the same width
                            repeat(gridColumns - postRow.size) {
                                // Each filler takes the same weight as a post cell. A final row of
                                // 1 post in a 3-column grid gets 2 spacers, so that post stays one
                                // third wide instead of stretching across the row.
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }

        if (selectedTab == SearchTab.ALL || selectedTab == SearchTab.PRODUCTS) {
            if (productsList.isNotEmpty()) {
                item { Column {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "\u0C09\u0C24\u0C4D\u0C2A\u0C24\u0C4D\u0C24\u0C41\u0C32\u0C41 (Products)", // \u0C09\u0C24\u0C4D\u0C2A\u0C24\u0C4D\u0C24\u0C41\u0C32\u0C41 (Products)
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                    )
                }
            }
                // Products open their detail screen by Int id, unlike users and posts, which
                // navigate by String.
                items(productsList) { product -> SearchProductItem(product, onNavigateProductDetail) }
            }
        }

        // \u0C06\u0C30\u0C4D\u0C21\u0C30\u0C4D\u0C32\u0C41 \u0C37\u0C3E\u0C2A\u0C4D \u0C38\u0C46\u0C15\u0C4D\u0C37\u0C28\u0C4D (Open Orders Marketplace Section)
        if (selectedTab == SearchTab.ALL || selectedTab == SearchTab.ORDERS) {
            if (openOrdersList.isNotEmpty()) {
                item { Column {
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = "\u0C15\u0C4A\u0C24\u0C4D\u0C24 \u0C13\u0C2A\u0C3F\u0C15 \u0C06\u0C30\u0C4D\u0C21\u0C30\u0C4D\u0C32\u0C41 (Open Orders)", // \u0C15\u0C4A\u0C24\u0C4D\u0C24 \u0C13\u0C2A\u0C3F\u0C15 \u0C06\u0C30\u0C4D\u0C21\u0C30\u0C4D\u0C32\u0C41 (Open Orders)
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                        )
                    }
                }
                // Each result carries the customer's username and picture alongside the order, so
                // the card shows them without looking anything up. A tap reports an Int through
                // onNavigateOrderDetail.
                items(openOrdersList) { item ->
                    SearchOrderItem(
                        order = item.order,
                        customerUsername = item.customerUsername,
                        customerProfilePic = item.customerProfilePic,
                        onCardClickStatus = onNavigateOrderDetail
                    )
                }
            }
        }
    }
}
