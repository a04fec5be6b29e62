package com.caltero.app.ui.home

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.R
import com.caltero.app.models.Post
import com.caltero.app.models.Story
import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.common.isStoryWithin24Hours
import com.caltero.app.ui.theme.CalteroFabMenuUiUx
import com.caltero.app.ui.theme.CalteroFilterChipsUiUx
import com.caltero.app.ui.theme.CalteroPostCardUiUx
import com.caltero.app.ui.theme.CalteroSkeletonCardUiUx
import com.caltero.app.ui.theme.CalteroTopHeaderUiUx
import com.caltero.app.ui.theme.CalteroUiUx
import com.caltero.app.ui.theme.HomeQuickActionsUiUX

private fun matchesCategoryChip(post: Post, selectedCategory: String): Boolean {
    // Blank or "همه" matches every post, so the "All" chip and an unset category never filter
    // anything out.
    if (selectedCategory.isBlank() || selectedCategory == "همه") return true
    val cat = post.category.trim().lowercase().replace("\u200C", "").replace(" ", "")
    val capHead = post.caption.trim().lowercase().replace("\u200C", "").replace(" ", "")
    val target = selectedCategory.trim().lowercase().replace("\u200C", "").replace(" ", "")
    // Keys are normalised chip labels, so "سوزن دوزی" arrives as "سوزندوزی". A chip with no entry
    // here falls back to matching its own normalised label.
    val matchers = when (target) {
        "زیاستین" -> listOf("ziastin", "ziasatin", "زیاستین", "زیوآستین", "آستین", "پلیوار")
        "گلدوزی" -> listOf("goldoozi", "goldozi", "گلدوزی", "چرخدوز", "نگیندوزی")
        "دستدوز" -> listOf("dastdoz", "دستدوز", "پلیوار", "بلوچی", "سنتی")
        "شیرازه" -> listOf("shirazeh", "shiraze", "شیرازه")
        "سوزندوزی" -> listOf("soozandoozi", "suzandozi", "dastdoz", "سوزندوزی", "پلیوار", "سرتوپ", "بلوچی")
        "کریشی" -> listOf("kreshi", "karishi", "کریشی", "قلاب")
        else -> listOf(target)
    }
    // Matching is by substring on both category and caption. A post whose caption merely mentions
    // a keyword is counted, and one keyword may appear under several chips.
    for (m in matchers) {
        if (cat.contains(m) || capHead.contains(m)) return true
    }
    return false
}

@Composable
fun HomeScreen(
    repository: CalteroRepository? = null,
    onNavigateProfile: () -> Unit,
    onNavigateChat: (Int, String, String) -> Unit,
    onNavigateOrderDetail: (Int) -> Unit,
    onNavigateWallet: () -> Unit,
    onNavigateNewOrder: (Tailor?) -> Unit,
    onNavigateProductDetail: (Int) -> Unit,
    onNavigateCart: () -> Unit,
    onNavigateSupport: () -> Unit,
    onNavigatePostDetail: (String) -> Unit,
    onNavigateUserProfile: (String) -> Unit,
    onNavigateSearch: () -> Unit = {},
    onNavigateShop: () -> Unit = {},
    onNavigateTailors: () -> Unit = {},
    onNavigatePatternAnalyzer: () -> Unit = {},
    onNavigateExplore: () -> Unit = {},
    onCreatePost: () -> Unit = {},
    onCreateStory: () -> Unit = {},
    hasUnreadNotifications: Boolean = false,
    onNavigateUserList: (String, String) -> Unit = { _, _ -> }
) {
    val context = LocalContext.current
    // The fallback repository is remembered, so recomposition does not build a new one. A
    // repository passed in by the caller is used as is.
    val repo = repository ?: remember { CalteroRepository(context) }

    val allPosts = remember { mutableStateOf<List<Post>>(emptyList()) }
    val categoryServerPosts = remember { mutableStateOf<List<Post>>(emptyList()) }
    val stories = remember { mutableStateOf<List<Story>>(emptyList()) }

    val isLoading = remember { mutableStateOf(true) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val currentPage = remember { mutableIntStateOf(1) }
    val hasMorePages = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    val searchQuery = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf("همه") }
    val isFabExpanded = remember { mutableStateOf(false) }
    
    val myAvatar = remember { mutableStateOf<String?>(null) }
    val myUsername = remember { mutableStateOf("") }

    val selectedPostForOptions = remember { mutableStateOf<Post?>(null) }

    // Labels must match the keys in matchesCategoryChip after normalisation, and "همه" is the
    // sentinel for "no filter" everywhere in this screen.
    val categories = listOf("همه", "دست\u200Cدوز", "زی\u200Cآستین", "کریشی", "شیرازه", "گلدوزی", "سوزن دوزی")

    // Runs once for the lifetime of this composition. Profile and stories are not refetched when
    // the category changes.
    LaunchedEffect(Unit) {
        repo.fetchCurrentUserProfile { profile, _ ->
            if (profile != null) {
                // The username is stored for the isOwnPost check in the options dialog, which also
                // falls back to repo.api.currentUsername.
                myAvatar.value = com.caltero.app.ui.common.getCalteroAvatarUrl(profile.avatarUrl)
                myUsername.value = profile.username
            }
        }

        repo.fetchStories { list, _ ->
            if (list != null) stories.value = list
        }
    }

    // Reset the error, page and end-of-feed state before refetching page 1. The spinner only shows
    // when nothing is cached, so switching chips keeps the current posts visible.
    fun loadInitialFeed(category: String) {
        errorMessage.value = null
        val isAll = category == "همه"
        if (allPosts.value.isEmpty()) {
            isLoading.value = true
        }
        currentPage.intValue = 1
        hasMorePages.value = true
        // The generic page 1 is always fetched, even for a category, so allPosts stays the base
        // feed.
        repo.fetchPosts(1, null) { list, err ->
            isLoading.value = false
            if (list != null && list.isNotEmpty()) {
                // New results are prepended and deduplicated by id. distinctBy keeps the first
                // occurrence, so fresh copies replace stale ones of the same post.
                allPosts.value = (list + allPosts.value).distinctBy { it.id }
            } else if (err != null && allPosts.value.isEmpty()) {
                // An error is only surfaced when there is nothing to show. A failed refresh over
                // cached posts stays silent.
                errorMessage.value = err
            }
        }
        // When a category chip is active, fetch the server-filtered feed so posts
        // that are absent from the generic first page still appear.
        if (!isAll) {
            // Results for a category are kept separately so displayPosts can show them even when
            // local matching misses them. They are also appended to allPosts, with existing copies
            // winning the deduplication.
            repo.fetchPosts(1, category) { list, _ ->
                if (list != null) {
                    categoryServerPosts.value = list
                    if (list.isNotEmpty()) {
                        allPosts.value = (allPosts.value + list).distinctBy { it.id }
                    }
                }
            }
        } else {
            // Clear the category results on "All" so a previous chip's posts do not leak into the
            // merged list.
            categoryServerPosts.value = emptyList()
        }
    }

    // Keyed on the chip value, so the feed is reloaded on first composition and on every chip
    // change.
    LaunchedEffect(selectedCategory.value) {
        loadInitialFeed(selectedCategory.value)
    }

    fun loadNextPage() {
        // The guard stops overlapping page requests while a load is in flight, and stops further
        // requests once the end is reached.
        if (isLoading.value || isLoadingMore.value || !hasMorePages.value) return
        // Pagination only applies to "All" — category feeds come from the server-filtered query.
        if (selectedCategory.value != "همه") return
        isLoadingMore.value = true
        // The page counter only advances in the callback after a non-empty response. A failed
        // request retries the same page next time.
        val nextPageNum = currentPage.intValue + 1

        repo.fetchPosts(nextPageNum, null) { list, _ ->
            isLoadingMore.value = false
            if (list != null && list.isNotEmpty()) {
                val beforeCount = allPosts.value.size
                allPosts.value = (allPosts.value + list).distinctBy { it.id }
                currentPage.intValue = nextPageNum
                // The end of the feed is assumed only when a page adds no new ids and holds fewer
                // than 10 posts. For example, a full page of 10 duplicates still allows another
                // request.
                if (allPosts.value.size == beforeCount && list.size < 10) {
                    hasMorePages.value = false
                }
            } else {
                // An empty page or an error both stop pagination until loadInitialFeed resets
                // hasMorePages.
                hasMorePages.value = false
            }
        }
    }

    // Group stories by user, dropping expired ones
    val storyGroups = remember(stories.value) {
        // Stories are grouped by trimmed, lowercased username. A blank username gets its own group
        // "user_<id>", so anonymous stories are never merged together.
        stories.value
            .filter { isStoryWithin24Hours(it.createdAt, it.expiresAt) }
            .groupBy { story -> story.username.trim().lowercase().ifBlank { "user_${story.id}" } }
            .map { entry ->
                val list = entry.value
                // Username and author name come from the first story in the group. Avatar and
                // badge come from the first story that has a non-blank value, or an empty string
                // if none does.
                val uname = list.first().username
                val uAvatar = list.firstOrNull { !it.userAvatar.isNullOrBlank() }?.userAvatar ?: ""
                val uBadge = list.firstOrNull { !it.badgeType.isNullOrBlank() }?.badgeType ?: ""
                val uName = list.first().authorName.ifBlank { list.first().username }
                // Flags are true if any story in the group has them. allSeen is true only when
                // every story has been viewed, and it is also true for no stories, though groupBy
                // never produces an empty group.
                UserStoryGroup(
                    username = uname,
                    authorName = uName,
                    avatar = uAvatar,
                    isVerified = list.any { it.isVerified },
                    isTailor = list.any { it.isTailor },
                    isPremium = list.any { it.isPremium },
                    badgeType = uBadge,
                    stories = list,
                    allSeen = list.all { it.isViewed }
                )
            }
    }

    // The viewer receives this single list across all groups in storyGroups order, so it can
    // continue into the next user's stories.
    val flattenedGroupedStories = remember(storyGroups) {
        storyGroups.flatMap { it.stories }
    }

    // Recomputed whenever the feed, the category results, the chip or the search text changes.
    val displayPosts = remember(allPosts.value, categoryServerPosts.value, selectedCategory.value, searchQuery.value) {
        // اگر چیپ انتخاب شده باشد، از نتایج فیلترشده‌ی سرور + فیلتر محلی استفاده می‌کنیم؛
        // تا پست‌های متعلق به یک دسته (مثلاً پلیوار/Sozan) که در صفحه‌ی عمومی نیستند هم نمایش داده شوند.
        // اگر فیلتر سرور خالی برگرداند، برای جلوگیری از صفحه‌ی خالی، از فید کلی استفاده می‌کنیم.
        val categoryPosts = if (selectedCategory.value == "همه") {
            allPosts.value
        } else {
            // Local matching uses the same normaliser as the chips, applied over everything loaded
            // so far, including earlier "All" pages.
            val local = allPosts.value.filter { matchesCategoryChip(it, selectedCategory.value) }
            val merged = (categoryServerPosts.value + local).distinctBy { it.id }
            // If both the server results and local matching are empty, the whole feed is shown
            // instead of an empty list. Because of this, the "no results" state normally appears
            // only when searching.
            if (merged.isNotEmpty()) merged else allPosts.value
        }

        // Search is a case-insensitive substring match on caption, author username and author
        // name, applied after the category filter.
        if (searchQuery.value.isBlank()) {
            categoryPosts
        } else {
            categoryPosts.filter {
                it.caption.contains(searchQuery.value, ignoreCase = true) ||
                it.authorUsername.contains(searchQuery.value, ignoreCase = true) ||
                it.authorName.contains(searchQuery.value, ignoreCase = true)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CalteroUiUx.bg),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ════════════════════════════════════════════════════════════════
            //  1. TOP HEADER
            // ════════════════════════════════════════════════════════════════
            CalteroTopHeaderUiUx(
                myAvatar = myAvatar.value,
                onProfileClick = onNavigateProfile,
                onWalletClick = onNavigateWallet,
                onSearchClick = onNavigateSearch,
                hasUnreadNotifications = hasUnreadNotifications
            )

            // ════════════════════════════════════════════════════════════════
            //  2. CATEGORY TABS (FILTER CHIPS)
            // ════════════════════════════════════════════════════════════════
            CalteroFilterChipsUiUx(
                categories = categories,
                selectedCategory = selectedCategory.value,
                onCategorySelected = { category ->
                    selectedCategory.value = category
                }
            )

            Spacer(modifier = Modifier.height(2.dp))

            // The spinner and the error box only replace the list when displayPosts is empty. With
            // cached posts the list stays on screen during reloads.
            if (isLoading.value && displayPosts.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize().weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = CalteroUiUx.primaryLight)
                }
            } else if (errorMessage.value != null && displayPosts.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize().weight(1f).padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            text = errorMessage.value ?: "خطا در دریافت اطلاعات",
                            color = CalteroUiUx.textMuted,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(14.dp))
                        Button(
                            onClick = { loadInitialFeed(selectedCategory.value) },
                            colors = ButtonDefaults.buttonColors(containerColor = CalteroUiUx.primary)
                        ) {
                            Text(text = "تلاش مجدد", color = CalteroUiUx.textPrimary)
                        }
                    }
                }
            } else {
                // ════════════════════════════════════════════════════════════════
                //  3. MAIN LIST CONTENT
                // ════════════════════════════════════════════════════════════════
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    contentPadding = PaddingValues(top = 4.dp, bottom = 80.dp)
                ) {
                    // SECTION A: Stories bar
                    item {
                        HomeStoriesBarUiUx(
                            storyGroups = storyGroups,
                            onAddStory = onCreateStory,
                            onGroupClick = { group ->
                                val initialIndex = flattenedGroupedStories.indexOfFirst { it.username == group.username && !it.isViewed }
                                val finalIndex = if (initialIndex >= 0) initialIndex else flattenedGroupedStories.indexOfFirst { it.username == group.username }
                                if (finalIndex >= 0) {
                                    // State is handed to StoryViewerActivity through the shared
                                    // StoryViewerState object, so it must be set before
                                    // startActivity.
                                    com.caltero.app.ui.common.StoryViewerState.storiesList = flattenedGroupedStories
                                    com.caltero.app.ui.common.StoryViewerState.initialStoryIndex = finalIndex
                                    context.startActivity(Intent(context, com.caltero.app.StoryViewerActivity::class.java))
                                }
                            }
                        )
                    }

                    // SECTION B: Quick action cards
                    item {
                        HomeQuickActionsUiUX(
                            onNavigateShop = onNavigateShop,
                            onNavigateTailors = onNavigateTailors,
                            onNavigatePatterns = onNavigatePatternAnalyzer,
                            onNavigateExplore = onNavigateExplore
                        )
                    }

                    // SECTION C: Daily Feed Posts List
                    if (displayPosts.isEmpty()) {
                        item {
                            // Empty state
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        top = if (searchQuery.value.isBlank() && selectedCategory.value == "همه") 60.dp else 40.dp,
                                        start = 10.dp,
                                        end = 10.dp
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Top
                                ) {
                                    Text(
                                        text = if (searchQuery.value.isBlank() && selectedCategory.value == "همه") "🧵" else "🔍",
                                        fontSize = 40.sp
                                    )
                                    Spacer(modifier = Modifier.height(12.dp))
                                    Text(
                                        text = if (searchQuery.value.isBlank() && selectedCategory.value == "همه") {
                                            "هنوز پستی نیست"
                                        } else {
                                            "نتیجه‌ای یافت نشد"
                                        },
                                        color = CalteroUiUx.textPrimary,
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 15.sp
                                    )
                                    Spacer(modifier = Modifier.height(6.dp))
                                    Text(
                                        text = if (searchQuery.value.isBlank() && selectedCategory.value == "همه") {
                                            "اولین نفری باش که ایده یا طرح خودش را در ناژوا به اشتراک می‌گذارد"
                                        } else {
                                            "در این دسته‌بندی طرح فانتزی یافت نشد"
                                        },
                                        color = CalteroUiUx.textSecondary,
                                        fontSize = 13.sp,
                                        textAlign = TextAlign.Center,
                                        modifier = Modifier.padding(horizontal = 16.dp)
                                    )
                                    Spacer(modifier = Modifier.height(16.dp))
                                    if (searchQuery.value.isNotBlank()) {
                                        Button(
                                            onClick = { searchQuery.value = "" },
                                            colors = ButtonDefaults.buttonColors(containerColor = CalteroUiUx.cardBg),
                                            border = androidx.compose.foundation.BorderStroke(1.dp, CalteroUiUx.cardBorder)
                                        ) {
                                            Text(text = "حذف فیلتر", color = CalteroUiUx.textPrimary)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        itemsIndexed(
                            items = displayPosts,
                            key = { _, post -> post.id }
                        ) { index, post ->
                            CalteroPostCardUiUx(
                                post = post,
                                onTrigger = { action, p ->
                                    when (action) {
                                        "like" -> {
                                            // Optimistically toggle isLiked/likesCount in every list (main feed, category
                                            // feed, and the open options dialog) so the heart reacts instantly, then sync.
                                            fun toggleIn(list: List<Post>): List<Post> = list.map {
                                                // Both fields are derived from the pre-toggle
                                                // isLiked. Unliking from 0 stays at 0 because of the
                                                // clamp, and liking 5 gives 6.
                                                if (it.id != p.id) it else it.copy(
                                                    isLiked = !it.isLiked,
                                                    likesCount = if (it.isLiked) (it.likesCount - 1).coerceAtLeast(0) else it.likesCount + 1
                                                )
                                            }
                                            // Both lists are toggled, so the post looks the same
                                            // whether it is shown from the feed or from the
                                            // category results.
                                            allPosts.value = toggleIn(allPosts.value)
                                            categoryServerPosts.value = toggleIn(categoryServerPosts.value)
                                            // The open dialog holds its own copy of the post, so
                                            // that copy is toggled too to keep it in sync.
                                            selectedPostForOptions.value?.let { sel ->
                                                if (sel.id == p.id) {
                                                    selectedPostForOptions.value = sel.copy(
                                                        isLiked = !sel.isLiked,
                                                        likesCount = if (sel.isLiked) (sel.likesCount - 1).coerceAtLeast(0) else sel.likesCount + 1
                                                    )
                                                }
                                            }
                                            // The result of the like request is ignored, so a
                                            // failed request leaves the optimistic state in place.
                                            repo.likePost(p.id) { _, _ -> }
                                        }
                                        "more" -> {
                                            // Opens the options dialog below.
                                            selectedPostForOptions.value = p
                                        }
                                        else -> onNavigatePostDetail(p.slug)
                                    }
                                },
                                onNavigateUserProfile = onNavigateUserProfile,
                                onNavigateNewOrder = onNavigateNewOrder
                            )

                            // Request the next page when the end of the list comes into view
                            LaunchedEffect(post, displayPosts.size) {
                                // Rekeyed when a post or the list size changes. Reaching either of
                                // the last two items triggers the next page, and loadNextPage does
                                // nothing outside "All" or while busy.
                                if (index >= displayPosts.size - 2) {
                                    loadNextPage()
                                }
                            }
                        }

                        // Loading indicator while the next page is fetched
                        if (isLoadingMore.value) {
                            item {
                                CalteroSkeletonCardUiUx()
                            }
                        }
                    }
                }
            }
        }

        // ════════════════════════════════════════════════════════════════════
        //  4. FLOATING ACTION BUTTONS (FAB master-menu container)
        // ════════════════════════════════════════════════════════════════════
        Box(modifier = Modifier.align(Alignment.BottomEnd)) {
            CalteroFabMenuUiUx(
                isFabExpanded = isFabExpanded.value,
                onToggleExpand = { isFabExpanded.value = !isFabExpanded.value },
                onNavigateAddProduct = {
                    isFabExpanded.value = false
                    onNavigateNewOrder(null)
                },
                onNavigateProducts = {
                    isFabExpanded.value = false
                    onNavigateShop()
                },
                onNavigateCreatePost = {
                    isFabExpanded.value = false
                    onCreatePost()
                },
                onNavigatePatternAnalyzer = {
                    isFabExpanded.value = false
                    onNavigatePatternAnalyzer()
                }
            )
        }

        // ════════════════════════════════════════════════════════════════════
        //  5. CONTEXT ACTIONS DIALOG
        // ════════════════════════════════════════════════════════════════════
        if (selectedPostForOptions.value != null) {
            val post = selectedPostForOptions.value!!
            // The post counts as the user's own if the author matches the profile username or the
            // API's current username, compared case-insensitively. The API name is skipped when it
            // is empty, so an empty author never matches through it.
            val isOwnPost = post.authorUsername.equals(myUsername.value, ignoreCase = true) ||
                    (repo.api.currentUsername.isNotEmpty() &&
                            post.authorUsername.equals(repo.api.currentUsername, ignoreCase = true))

            val cardBgDark = CalteroUiUx.cardBgDark
            AlertDialog(
                onDismissRequest = { selectedPostForOptions.value = null },
                title = {},
                text = {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // اشتراک‌گذاری
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .clickable {
                                    val shareIntent = Intent().apply {
                                        action = Intent.ACTION_SEND
                                        // The author's username and the caption are inserted
                                        // verbatim into the share text.
                                        putExtra(Intent.EXTRA_TEXT, "مد و اسکیکس شیک و جذاب در ناژوا از فضای خلاق {@${post.authorUsername}}:\n\n\"${post.caption}\"\n\nشما نیز روایت سخت‌افزاری و هنری مد و سفارش‌های خود را آغاز کنید!")
                                        type = "text/plain"
                                    }
                                    context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری پست ناژوا"))
                                    selectedPostForOptions.value = null
                                }
                                .padding(8.dp, 12.dp)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_share),
                                contentDescription = null,
                                tint = CalteroUiUx.text1,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(text = "اشتراک\u200Cگذاری پست", color = CalteroUiUx.text1, fontSize = 14.sp)
                        }

                        // کپی لینک
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .clickable {
                                    // The link is built from the post id alone, whether or not the
                                    // id is blank.
                                    val link = "https://app.example/post/${post.id}"
                                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                                    clipboard.setPrimaryClip(android.content.ClipData.newPlainText("Post Link", link))
                                    Toast.makeText(context, "لینک مستقیم پست در حافظه موقت ذخیره شد", Toast.LENGTH_SHORT).show()
                                    selectedPostForOptions.value = null
                                }
                                .padding(8.dp, 12.dp)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_copy),
                                contentDescription = null,
                                tint = CalteroUiUx.text1,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(text = "کپی پیوند پست", color = CalteroUiUx.text1, fontSize = 14.sp)
                        }

                        // مشاهده پروفایل
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .clickable {
                                    onNavigateUserProfile(post.authorUsername)
                                    selectedPostForOptions.value = null
                                }
                                .padding(8.dp, 12.dp)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_user),
                                contentDescription = null,
                                tint = CalteroUiUx.text1,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(text = "مشاهده پروفایل @${post.authorUsername}", color = CalteroUiUx.text1, fontSize = 14.sp)
                        }

                        // گزارش تخلف پست
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .clickable {
                                    // Only a confirmation toast is shown here, and the dialog is
                                    // closed.
                                    Toast.makeText(context, "گزارش پست شما با موفقیت ثبت شد — کارشناسان ناژوا در حال بررسی هستند.", Toast.LENGTH_SHORT).show()
                                    selectedPostForOptions.value = null
                                }
                                .padding(8.dp, 12.dp)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_shield),
                                contentDescription = null,
                                tint = CalteroUiUx.text2,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(text = "گزارش تخلف پست", color = CalteroUiUx.text2, fontSize = 14.sp)
                        }

                        // حذف پست (only for the post's author)
                        if (isOwnPost) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable {
                                        // Snapshots of both lists are taken before the optimistic
                                        // removal, so a failed delete can restore them.
                                        val previousPosts = allPosts.value.toList()
                                        val previousCategoryPosts = categoryServerPosts.value.toList()
                                        allPosts.value = allPosts.value.filter { it.id != post.id }
                                        categoryServerPosts.value = categoryServerPosts.value.filter { it.id != post.id }
                                        // The dialog closes right away. `post` is a local val, so
                                        // the callback still refers to the right post.
                                        selectedPostForOptions.value = null
                                        repo.deletePost(post.id) { bool, msg ->
                                            if (!bool) {
                                                Toast.makeText(context, msg ?: "حذف ناموفق بود", Toast.LENGTH_SHORT).show()
                                                // Restoring overwrites both lists wholesale, so any
                                                // changes made to them while the delete was in
                                                // flight are lost.
                                                allPosts.value = previousPosts
                                                categoryServerPosts.value = previousCategoryPosts
                                            } else {
                                                Toast.makeText(context, "حذف پست با موفقیت انجام شد", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    }
                                    .padding(8.dp, 12.dp)
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_trash),
                                    contentDescription = null,
                                    tint = CalteroUiUx.red,
                                    modifier = Modifier.size(20.dp)
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                                Text(text = "حذف این اثر", color = CalteroUiUx.red, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                },
                confirmButton = {},
                dismissButton = {
                    TextButton(onClick = { selectedPostForOptions.value = null }) {
                        Text(text = "انصراف", color = CalteroUiUx.textMuted)
                    }
                },
                containerColor = cardBgDark
            )
        }
    }

}

// ════════════════════════════════════════════════════════════════════════════
//  SUB-COMPOSABLES
// ════════════════════════════════════════════════════════════════════════════

@Composable
fun HomeStoriesBarUiUx(
    storyGroups: List<UserStoryGroup>,
    onAddStory: () -> Unit,
    onGroupClick: (UserStoryGroup) -> Unit
) {
    // reverseLayout puts the add-story item at the far start in reading order, so it appears on
    // the right in a left-to-right layout.
    LazyRow(
        reverseLayout = true,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(horizontal = 14.dp)
    ) {
        // 1. Ghost Add Story profile
        item {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier
                    .width(66.dp)
                    .clickable { onAddStory() }
            ) {
                Box(
                    modifier = Modifier
                        .size(58.dp)
                        .clip(CircleShape)
                        .background(Color.Transparent)
                        .border(
                            width = 2.dp,
                            color = CalteroUiUx.border,
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Inner add button
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(CalteroUiUx.cardBg),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "+",
                            color = CalteroUiUx.textSecondary,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = "استوری من",
                    color = CalteroUiUx.textSecondary,
                    fontSize = 10.5.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // 2. Active User Story Rings
        items(storyGroups, key = { it.username }) { group ->
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier
                    .width(66.dp)
                    .clickable { onGroupClick(group) }
            ) {
                Box(
                    modifier = Modifier
                        .size(58.dp)
                        .clip(CircleShape)
                        .background(
                            if (group.allSeen) {
                                com.caltero.app.ui.common.ladyStoryRingBrush(storySeen = true)
                            } else {
                                com.caltero.app.ui.common.ladyStoryRingBrush(storySeen = false)
                            }
                        )
                        .padding(2.5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(CalteroUiUx.bg)
                            .padding(2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(CircleShape)
                                .background(CalteroUiUx.cardBg)
                        ) {
                            // The fallback is drawn under the image so it shows while the avatar
                            // loads, or when the model is null.
                            com.caltero.app.ui.common.CalteroLadyBehindCalteroFallback()
                            AsyncImage(
                                model = group.avatar.takeIf { it.isNotBlank() && it != "null" },
                                contentDescription = "Avatar of ${group.username}",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = group.authorName.take(11),
                    color = if (group.allSeen) CalteroUiUx.textMuted else CalteroUiUx.textPrimary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 10.5.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
