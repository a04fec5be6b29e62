package com.caltero.app.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.models.Post
import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroFilterChipsUiUx
import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Explore: the tailors to discover in a row, then the posts in a grid; the search bar (toggled in
 * the header) narrows both, the category chips narrow the posts.
 */
@Composable
fun ExploreScreen(
    repository: CalteroRepository,
    onTailorClick: (Tailor) -> Unit,
    onOrder: (Tailor) -> Unit,
    onMessage: (Tailor) -> Unit,
    onPostClick: (String) -> Unit,
) {
    val searchQuery = remember { mutableStateOf("") }
    val selectedCategoryFilter = remember { mutableStateOf<String?>(null) }
    val showSearchBar = remember { mutableStateOf(false) }
    val posts = remember { mutableStateOf<List<Post>>(emptyList()) }
    val tailors = remember { mutableStateOf<List<Tailor>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        repository.fetchPosts(1, null) { result, _ ->
            result?.let { posts.value = it }
            isLoading.value = false
        }
    }
    LaunchedEffect(searchQuery.value) {
        repository.fetchTailors(query = searchQuery.value.ifBlank { null }, budget = 0) { result, _ ->
            result?.let { tailors.value = it }
        }
    }
    val query = searchQuery.value.trim()
    val shownPosts = posts.value.filter { post ->
        (selectedCategoryFilter.value == null || post.category == selectedCategoryFilter.value) &&
            (query.isEmpty() || post.caption.contains(query, true) || post.authorUsername.contains(query, true))
    }
    val categories = listOf("همه") + posts.value.map { it.category }.distinct()

    Column(Modifier.fillMaxSize().background(CalteroUiUx.bg).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("کاوش", color = CalteroUiUx.textMain, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = { showSearchBar.value = !showSearchBar.value }) {
                Icon(CalteroIcons.Search, contentDescription = "جستجو", tint = CalteroUiUx.textMuted)
            }
        }
        if (showSearchBar.value) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                placeholder = { Text("جستجوی خیاط یا پست...", color = CalteroUiUx.textSubtle) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
        }
        CalteroFilterChipsUiUx(categories, selectedCategoryFilter.value ?: "همه") { category ->
            selectedCategoryFilter.value = category.takeIf { it != "همه" }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            contentPadding = PaddingValues(8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.fillMaxSize(),
        ) {
            if (tailors.value.isNotEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(vertical = 8.dp)) {
                        items(tailors.value, key = { it.id }) { tailor ->
                            TailorExploreCard(tailor, { onTailorClick(tailor) }, { onOrder(tailor) }, { onMessage(tailor) })
                        }
                    }
                }
            }
            if (shownPosts.isEmpty() && !isLoading.value) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("پستی پیدا نشد", color = CalteroUiUx.textMuted)
                        TextButton(onClick = {
                            selectedCategoryFilter.value = null
                            searchQuery.value = ""
                        }) { Text("پاک‌کردن فیلترها", color = CalteroUiUx.primaryLight) }
                    }
                }
            }
            items(shownPosts.size, key = { shownPosts[it].id }) { index ->
                val post = shownPosts[index]
                ExplorePostCard(post) { onPostClick(post.slug) }
            }
        }
    }
}

/** A post's square thumbnail. */
@Composable
fun ExplorePostCard(post: Post, onClick: () -> Unit) {
    Box(
        Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(6.dp)).background(CalteroUiUx.surfaceCard)
            .clickable(onClick = onClick),
    ) {
        if (post.imageUrl.isNotBlank()) {
            AsyncImage(model = post.imageUrl, contentDescription = post.caption, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        } else {
            Text(post.caption, color = CalteroUiUx.textMuted, fontSize = 11.sp, maxLines = 4, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(6.dp))
        }
    }
}

/** A tailor to discover: avatar and name (opens the profile), with order and message actions. */
@Composable
fun TailorExploreCard(tailor: Tailor, onNavigateProfile: () -> Unit, onNavigateNewOrder: () -> Unit, onNavigateChat: () -> Unit) {
    Column(
        Modifier.width(132.dp).clip(RoundedCornerShape(CalteroUiUx.radiusLg)).background(CalteroUiUx.surfaceCard)
            .clickable(onClick = onNavigateProfile).padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(56.dp).clip(CircleShape).background(CalteroUiUx.surfaceInput)) {
            if (tailor.avatarUrl.isNotBlank()) {
                AsyncImage(model = tailor.avatarUrl, contentDescription = tailor.businessName, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
        }
        Spacer(Modifier.size(6.dp))
        Text(tailor.businessName, color = CalteroUiUx.textMain, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(tailor.city, color = CalteroUiUx.textMuted, fontSize = 11.sp, maxLines = 1)
        Row {
            TextButton(onClick = onNavigateNewOrder) { Text("سفارش", color = CalteroUiUx.primaryLight, fontSize = 11.sp) }
            TextButton(onClick = onNavigateChat) { Text("پیام", color = CalteroUiUx.textMain, fontSize = 11.sp) }
        }
    }
}
