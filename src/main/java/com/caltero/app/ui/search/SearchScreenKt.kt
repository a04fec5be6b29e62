package com.caltero.app.ui.search

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.R
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.common.VerifyBadge
import com.caltero.app.ui.common.extractPostMedia
import com.caltero.app.ui.common.extractUserBadgeType
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import com.caltero.app.ui.theme.CalteroUiUx
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Locale

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SearchScreen(
    repository: CalteroRepository,
    onNavigateBack: () -> Unit,
    onNavigateUserProfile: (String) -> Unit,
    onNavigatePostDetail: (String) -> Unit,
    onNavigateProductDetail: (Int) -> Unit,
    onNavigateOrderDetail: (Int) -> Unit
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // Query and UI states
    val query = remember { mutableStateOf("") }
    val selectedTab = remember { mutableStateOf(SearchTab.ALL) }
    val isLoading = remember { mutableStateOf(false) }

    // Cached showcase entities used for local matching
    val showcaseTailors = remember { mutableStateOf<List<Tailor>>(emptyList()) }
    val showcasePosts = remember { mutableStateOf<List<Post>>(emptyList()) }

    // Results states
    val usersList = remember { mutableStateOf<List<User>>(emptyList()) }
    val tailorsList = remember { mutableStateOf<List<User>>(emptyList()) }
    val postsList = remember { mutableStateOf<List<Post>>(emptyList()) }
    val productsList = remember { mutableStateOf<List<Product>>(emptyList()) }
    val openOrdersList = remember { mutableStateOf<List<OpenOrderSearchResult>>(emptyList()) }

    // Local search history list
    val recentQueries = remember { mutableStateListOf("زی‌آستین", "کریشی", "شیرازه", "پلیوار", "جوک", "تپه‌دوزی", "سوزن‌دوز چابهار", "سفارش آزاد") }

    val quickChips = listOf("زی‌آستین", "کریشی", "شیرازه", "پلیوار", "جوک", "تپه‌دوزی", "گلدوزی", "سرتوپ", "چابهار", "زاهدان", "ایرانشهر", "سراوان")

    // Load cached showcase items asynchronously
    LaunchedEffect(Unit) {
        repository.fetchTailors(budget = 0) { tailors, _ ->
            showcaseTailors.value = tailors ?: emptyList()
        }
        repository.fetchPosts(1, null) { posts, _ ->
            showcasePosts.value = posts ?: emptyList()
        }
    }

    // Debounced global query effect
    LaunchedEffect(query.value) {
        // A blank query clears every result list and stops loading without waiting for the
        // debounce. The explore view then shows right away.
        if (query.value.trim().isEmpty()) {
            usersList.value = emptyList()
            tailorsList.value = emptyList()
            postsList.value = emptyList()
            productsList.value = emptyList()
            openOrdersList.value = emptyList()
            isLoading.value = false
            return@LaunchedEffect
        }

        // The effect restarts on every keystroke, so this delay cancels the pending search until
        // typing pauses for 260 ms. Removing it sends one global search per character.
        delay(260) // debounce
        
        executeSearch(
            repository = repository,
            query = query.value,
            usersList = usersList,
            tailorsList = tailorsList,
            postsList = postsList,
            productsList = productsList,
            openOrdersList = openOrdersList,
            isLoading = isLoading,
            showcaseTailors = showcaseTailors,
            showcasePosts = showcasePosts,
            context = context
        )
    }

    // Calculate filtered items counts for stat chips
    val count = usersList.value.size + tailorsList.value.size + postsList.value.size + productsList.value.size + openOrdersList.value.size

    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(CalteroUiUx.bg)) {
        // The column count is recomputed from the available width. For example, 520 dp gives 3
        // columns. The same number also sets the row gap in dp in the grids below.
        val cols = when {
            maxWidth >= 700.dp -> 4
            maxWidth >= 480.dp -> 3
            else -> 2
        }

        Column(modifier = Modifier.fillMaxSize()) {
            // Search Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back Arrow
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(CalteroUiUx.surfaceCard)
                        .border(1.dp, CalteroUiUx.border, RoundedCornerShape(14.dp))
                        .clickable { onNavigateBack() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_arrow_right),
                        contentDescription = "بازگشت",
                        tint = CalteroUiUx.textMain,
                        modifier = Modifier.size(20.dp)
                    )
                }

                Spacer(modifier = Modifier.width(10.dp))

                // Custom Fully Integrated Search Bar
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(CalteroUiUx.surfaceInput)
                        .border(1.2.dp, CalteroUiUx.borderSubtle, RoundedCornerShape(16.dp))
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_search),
                            contentDescription = "جستجو",
                            tint = CalteroUiUx.primary,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.width(10.dp))

                        BasicTextField(
                            value = query.value,
                            onValueChange = { query.value = it },
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                            textStyle = TextStyle(
                                color = CalteroUiUx.textMain,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Right
                            ),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = {
                                focusManager.clearFocus()
                                val trimmed = query.value.trim()
                                if (trimmed.isNotEmpty() && !recentQueries.contains(trimmed)) {
                                    // New recent entries go to the top. An existing entry keeps
                                    // its place rather than moving up, and the comparison is exact
                                    // and case-sensitive.
                                    recentQueries.add(0, trimmed)
                                }
                                executeSearch(repository, query.value, usersList, tailorsList, postsList, productsList, openOrdersList, isLoading, showcaseTailors, showcasePosts, context)
                            }),
                            singleLine = true,
                            cursorBrush = SolidColor(CalteroUiUx.primary),
                            decorationBox = { innerTextField ->
                                Box(
                                    modifier = Modifier.fillMaxWidth(),
                                    contentAlignment = Alignment.CenterStart
                                ) {
                                    if (query.value.isEmpty()) {
                                        Text(
                                            text = "جستجوی عکس‌ها، کاربران و سفارشات ازاد...",
                                            color = CalteroUiUx.textSubtle,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Medium,
                                            textAlign = TextAlign.Right,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }
                                    innerTextField()
                                }
                            }
                        )

                        // Clear Button
                        if (query.value.isNotEmpty()) {
                            Spacer(modifier = Modifier.width(8.dp))
                            Box(
                                modifier = Modifier
                                    .size(26.dp)
                                    .clip(CircleShape)
                                    .background(CalteroUiUx.surfaceCard)
                                    .clickable { 
                                        query.value = ""
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_xmark),
                                    contentDescription = "پاک کردن",
                                    tint = CalteroUiUx.textMuted,
                                    modifier = Modifier.size(14.dp)
                                )
                            }
                        }
                    }
                }
            }

            // Tab Type Filters Chips
            if (query.value.trim().isNotEmpty()) {
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item {
                        TabSelectorChip(
                            tab = SearchTab.ALL,
                            selectedTab = selectedTab,
                            count = count
                        )
                    }
                    item {
                        TabSelectorChip(
                            tab = SearchTab.POSTS,
                            selectedTab = selectedTab,
                            count = postsList.value.size
                        )
                    }
                    item {
                        TabSelectorChip(
                            tab = SearchTab.TAILORS,
                            selectedTab = selectedTab,
                            count = tailorsList.value.size
                        )
                    }
                    item {
                        TabSelectorChip(
                            tab = SearchTab.USERS,
                            selectedTab = selectedTab,
                            count = usersList.value.size
                        )
                    }
                    item {
                        TabSelectorChip(
                            tab = SearchTab.PRODUCTS,
                            selectedTab = selectedTab,
                            count = productsList.value.size
                        )
                    }
                    item {
                        TabSelectorChip(
                            tab = SearchTab.ORDERS,
                            selectedTab = selectedTab,
                            count = openOrdersList.value.size
                        )
                    }
                }
                
                Spacer(modifier = Modifier.height(6.dp))
            }

            // Main Contents
            if (isLoading.value && count == 0) {
                // Loading spinner
                Box(modifier = Modifier.fillMaxSize().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = CalteroUiUx.primary)
                }
            } else if (query.value.trim().isEmpty()) {
                // Explore Suggestions & Recents
                LazyColumn(
                    modifier = Modifier.fillMaxSize().weight(1f),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // 1. Search History
                    if (recentQueries.isNotEmpty()) {
                        item {
                            Column(modifier = Modifier.fillMaxWidth()) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = 6.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "سوابق جستجوی شما",
                                        color = CalteroUiUx.gold,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Text(
                                        text = "پاک کردن همه",
                                        color = CalteroUiUx.textMuted,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.clickable {
                                            recentQueries.clear()
                                        }
                                    )
                                }

                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(14.dp))
                                        .background(CalteroUiUx.surfaceCard)
                                        .border(1.dp, CalteroUiUx.border, RoundedCornerShape(14.dp))
                                ) {
                                    recentQueries.forEachIndexed { index, item ->
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clickable {
                                                    query.value = item
                                                }
                                                .padding(horizontal = 12.dp, vertical = 10.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Icon(
                                                painter = painterResource(R.drawable.ic_menu),
                                                contentDescription = null,
                                                tint = CalteroUiUx.textMuted,
                                                modifier = Modifier.size(14.dp)
                                            )
                                            Spacer(modifier = Modifier.width(8.dp))
                                            Text(
                                                text = item,
                                                color = CalteroUiUx.textMain,
                                                fontSize = 12.5.sp,
                                                fontWeight = FontWeight.Medium,
                                                modifier = Modifier.weight(1f).padding(start = 4.dp)
                                            )
                                            // Individual delete
                                            Box(
                                                modifier = Modifier
                                                    .size(22.dp)
                                                    .clickable { recentQueries.removeAt(index) },
                                                contentAlignment = Alignment.Center
                                            ) {
                                                Icon(
                                                    painter = painterResource(R.drawable.ic_trash),
                                                    contentDescription = "حذف",
                                                    tint = CalteroUiUx.textMuted,
                                                    modifier = Modifier.size(12.dp)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 2. Quick Categories / Chips
                    item {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                text = "میانبرهای جستجو",
                                color = CalteroUiUx.primary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(bottom = 6.dp)
                            )
                            FlowRow(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                quickChips.forEach { chip ->
                                    Box(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(18.dp))
                                            .background(CalteroUiUx.surfaceCard)
                                            .border(1.dp, CalteroUiUx.border, RoundedCornerShape(18.dp))
                                            .clickable {
                                                query.value = chip
                                                if (!recentQueries.contains(chip)) {
                                                    recentQueries.add(0, chip)
                                                }
                                                executeSearch(repository, chip, usersList, tailorsList, postsList, productsList, openOrdersList, isLoading, showcaseTailors, showcasePosts, context)
                                            }
                                            .padding(horizontal = 12.dp, vertical = 6.dp)
                                    ) {
                                        Text(
                                            text = chip,
                                            color = CalteroUiUx.textMain,
                                            fontSize = 11.5.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // 3. Famous Tailors showcase
                    if (showcaseTailors.value.isNotEmpty()) {
                        item {
                            Column(modifier = Modifier.fillMaxWidth()) {
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "سوزنکاران و تاپاوریان مشهور",
                                        color = CalteroUiUx.gold,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                LazyRow(
                                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    items(showcaseTailors.value) { tailor ->
                                        Column(
                                            modifier = Modifier
                                                .width(86.dp)
                                                .clickable {
                                                    onNavigateUserProfile(tailor.username)
                                                }
                                                .padding(horizontal = 4.dp),
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            Box(
                                                modifier = Modifier
                                                    .size(58.dp)
                                                    .clip(CircleShape)
                                                    .border(1.5.dp, CalteroUiUx.primary, CircleShape)
                                                    .padding(2.dp)
                                            ) {
                                                AsyncImage(
                                                    model = tailor.avatarUrl,
                                                    contentDescription = tailor.username,
                                                    contentScale = ContentScale.Crop,
                                                    modifier = Modifier.fillMaxSize().clip(CircleShape)
                                                )
                                            }
                                            
                                            Spacer(modifier = Modifier.height(6.dp))
                                            
                                            Row(verticalAlignment = Alignment.CenterVertically) {
                                                Text(
                                                    text = tailor.username,
                                                    color = CalteroUiUx.textMain,
                                                    fontSize = 10.sp,
                                                    fontWeight = FontWeight.Bold,
                                                    maxLines = 1,
                                                    overflow = TextOverflow.Ellipsis
                                                )
                                                Spacer(modifier = Modifier.width(2.dp))
                                                VerifyBadge(
                                                    isVerified = tailor.isVerified,
                                                    isTailor = tailor.isTailorVerified,
                                                    isPremium = tailor.isPremium,
                                                    badgeType = tailor.badgeType,
                                                    iconTint = CalteroUiUx.primary,
                                                    sizeDp = 11.dp
                                                )
                                            }
                                            
                                            Text(
                                                text = "⭐ ${tailor.rating}",
                                                color = CalteroUiUx.primary,
                                                fontSize = 9.5.sp,
                                                fontWeight = FontWeight.SemiBold,
                                                modifier = Modifier.padding(top = 2.dp)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 4. Latest Masterpieces Grid showcase
                    if (showcasePosts.value.isNotEmpty()) {
                        item {
                            Column(modifier = Modifier.fillMaxWidth()) {
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "آخرین شاهکارهای سوزنی",
                                        color = CalteroUiUx.gold,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                
                                Column(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalArrangement = Arrangement.spacedBy(cols.dp)
                                ) {
                                    // chunked() leaves a short last row. For example, 7 posts in 3
                                    // columns gives rows of 3, 3 and 1, and two weighted spacers
                                    // pad that last row so its tiles keep the same width.
                                    showcasePosts.value.chunked(cols).forEach { row ->
                                        androidx.compose.foundation.layout.Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                                        ) {
                                            row.forEach { post ->
                                                PostSearchGridTile(
                                                    post = post,
                                                    modifier = Modifier.weight(1f),
                                                    onClick = { onNavigatePostDetail(post.slug) }
                                                )
                                            }
                                            // Fill empty trailing columns to keep the grid layout
                                            repeat(cols - row.size) { Spacer(modifier = Modifier.weight(1f)) }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (count == 0) {
                Box(modifier = Modifier.fillMaxSize().weight(1f).padding(24.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            painter = painterResource(R.drawable.ic_search),
                            contentDescription = null,
                            tint = CalteroUiUx.textSubtle,
                            modifier = Modifier.size(48.dp)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = "نتیجه‌ای برای «${query.value}» یافت نشد",
                            color = CalteroUiUx.textMain,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = "املای کلمه را بررسی کرده یا از واژه‌های کلی‌تر استفاده کنید.",
                            color = CalteroUiUx.textMuted,
                            fontSize = 12.5.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            } else {
                // Filtered results list
                LazyColumn(
                    modifier = Modifier.fillMaxSize().weight(1f),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Users & Tailors Section
                    val usersToDisplay = when (selectedTab.value) {
                        // The ALL tab merges users and tailors, deduplicated by lowercase
                        // username. Users come first, so the copy from the users array is the one
                        // kept.
                        SearchTab.ALL -> (usersList.value + tailorsList.value).distinctBy { it.username.lowercase() }
                        SearchTab.TAILORS -> tailorsList.value
                        SearchTab.USERS -> usersList.value
                        else -> emptyList()
                    }

                    if (usersToDisplay.isNotEmpty()) {
                        item {
                            SectionHeaderTitle(
                                title = when (selectedTab.value) {
                                    SearchTab.ALL -> "سوزنکاران و مشتریان یافت شده"
                                    SearchTab.TAILORS -> "تاپاوریان و سوزنکاران (${usersToDisplay.size})"
                                    SearchTab.USERS -> "کاربران عمومی (${usersToDisplay.size})"
                                    else -> ""
                                },
                                count = usersToDisplay.size
                            )
                        }

                        items(usersToDisplay) { user ->
                            AttractiveUserCard(
                                user = user,
                                repository = repository,
                                onClick = { onNavigateUserProfile(user.username) }
                            )
                        }
                    }

                    // Posts Section Grid Mode
                    val postsToDisplay = when (selectedTab.value) {
                        SearchTab.ALL -> postsList.value
                        SearchTab.POSTS -> postsList.value
                        else -> emptyList()
                    }

                    if (postsToDisplay.isNotEmpty()) {
                        item {
                            SectionHeaderTitle(
                                title = "شاهکارهای سوزنی یافت شده (${postsToDisplay.size})",
                                count = postsToDisplay.size
                            )
                        }

                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(cols.dp)) {
                                postsToDisplay.chunked(cols).forEach { row ->
                                    androidx.compose.foundation.layout.Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                                    ) {
                                        row.forEach { post ->
                                            PostSearchGridTile(
                                                post = post,
                                                modifier = Modifier.weight(1f),
                                                onClick = { onNavigatePostDetail(post.slug) }
                                            )
                                        }
                                        repeat(cols - row.size) { Spacer(modifier = Modifier.weight(1f)) }
                                    }
                                }
                            }
                        }
                    }

                    // Products Marketplace Section
                    val productsToDisplay = when (selectedTab.value) {
                        SearchTab.ALL -> productsList.value
                        SearchTab.PRODUCTS -> productsList.value
                        else -> emptyList()
                    }

                    if (productsToDisplay.isNotEmpty()) {
                        item {
                            SectionHeaderTitle(
                                title = "محصولات بازار (${productsToDisplay.size})",
                                count = productsToDisplay.size
                            )
                        }

                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(cols.dp)) {
                                productsToDisplay.chunked(cols).forEach { row ->
                                    androidx.compose.foundation.layout.Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                                    ) {
                                        row.forEach { product ->
                                            ProductCard(
                                                product = product,
                                                modifier = Modifier.weight(1f),
                                                isUserView = true,
                                                onClick = { onNavigateProductDetail(product.id) }
                                            )
                                        }
                                        repeat(cols - row.size) { Spacer(modifier = Modifier.weight(1f)) }
                                    }
                                }
                            }
                        }
                    }

                    // Custom Tailor Orders Section
                    val openOrdersToDisplay = when (selectedTab.value) {
                        SearchTab.ALL -> openOrdersList.value
                        SearchTab.ORDERS -> openOrdersList.value
                        else -> emptyList()
                    }

                    if (openOrdersToDisplay.isNotEmpty()) {
                        item {
                            SectionHeaderTitle(
                                title = "سفارشات ازاد تاپاوران (${openOrdersToDisplay.size})",
                                count = openOrdersToDisplay.size
                            )
                        }

                        items(openOrdersToDisplay) { order ->
                            OpenOrderCard(
                                order = order,
                                onClick = { onNavigateOrderDetail(order.id) }
                            )
                        }
                    }
                }
            }
        }
    }
}

internal fun executeSearch(
    repository: CalteroRepository,
    query: String,
    usersList: MutableState<List<User>>,
    tailorsList: MutableState<List<User>>,
    postsList: MutableState<List<Post>>,
    productsList: MutableState<List<Product>>,
    openOrdersList: MutableState<List<OpenOrderSearchResult>>,
    isLoading: MutableState<Boolean>,
    showcaseTailors: MutableState<List<Tailor>>,
    showcasePosts: MutableState<List<Post>>,
    context: Context
) {
    val cleanQuery = query.trim()
    if (cleanQuery.isEmpty()) {
        usersList.value = emptyList()
        tailorsList.value = emptyList()
        postsList.value = emptyList()
        productsList.value = emptyList()
        openOrdersList.value = emptyList()
        isLoading.value = false
        return
    }

    // 1. Instant local matches against the cached showcase lists
    val localPostsMatches = showcasePosts.value.filter {
        it.caption.contains(cleanQuery, ignoreCase = true) ||
        it.authorUsername.contains(cleanQuery, ignoreCase = true) ||
        it.authorName.contains(cleanQuery, ignoreCase = true) ||
        it.category.contains(cleanQuery, ignoreCase = true) ||
        it.location.contains(cleanQuery, ignoreCase = true)
    }

    val localTailorsMatches = showcaseTailors.value.filter {
        it.username.contains(cleanQuery, ignoreCase = true) ||
        it.businessName.contains(cleanQuery, ignoreCase = true) ||
        it.city.contains(cleanQuery, ignoreCase = true) ||
        it.specialties.any { spec -> spec.contains(cleanQuery, ignoreCase = true) }
    }.map {
        // Showcase tailors become Users with empty names and no counts. Only identity, badges,
        // business name and city carry over.
        User(
            id = it.id,
            username = it.username,
            firstName = "",
            lastName = "",
            avatarUrl = it.avatar,
            isVerified = it.isVerified,
            isTailorVerified = it.isTailorVerified,
            isPremium = it.isPremium,
            businessName = it.businessName,
            city = it.city,
            badgeType = it.badgeType
        )
    }

    // Highlight local matches first
    if (localPostsMatches.isNotEmpty() || localTailorsMatches.isNotEmpty()) {
        postsList.value = localPostsMatches
        tailorsList.value = localTailorsMatches
    } else {
        isLoading.value = true
    }

    // 2. Global search request
    repository.globalSearch(cleanQuery) { result, error ->
        isLoading.value = false
        if (result != null) {
            // Extracted Users
            val usersArray = result.optJSONArray("users") ?: JSONArray()
            val loadedUsers = ArrayList<User>()
            for (i in 0 until usersArray.length()) {
                val obj = usersArray.optJSONObject(i) ?: continue
                loadedUsers.add(parseUserFromSearchJson(obj))
            }
            // Users, products and open orders are replaced wholesale by the remote reply. Only
            // tailors and posts keep the local matches merged in.
            usersList.value = loadedUsers

            // Extracted Tailors
            val tailorsArray = result.optJSONArray("tailors") ?: JSONArray()
            val loadedTailors = ArrayList<User>()
            for (i in 0 until tailorsArray.length()) {
                val obj = tailorsArray.optJSONObject(i) ?: continue
                loadedTailors.add(parseUserFromSearchJson(obj))
            }

            // Add filtered local tailor matches so they never get hidden
            val combinedTailorsDeduped = (loadedTailors + localTailorsMatches)
                .distinctBy { it.username.lowercase() }
            tailorsList.value = combinedTailorsDeduped

            // Posts
            val postsArray = result.optJSONArray("posts") ?: JSONArray()
            val loadedPosts = ArrayList<Post>()
            for (i in 0 until postsArray.length()) {
                val obj = postsArray.optJSONObject(i) ?: continue
                val media = obj.extractPostMedia()
                // The author may sit under "author" or "user". The badge falls back to the post
                // object itself when the author has none or gives a blank value.
                val authorObj = obj.optJSONObject("author") ?: obj.optJSONObject("user")
                val authorBadge = if (authorObj != null) {
                    val b = extractUserBadgeType(authorObj)
                    if (b.isNullOrBlank()) extractUserBadgeType(obj) else b
                } else extractUserBadgeType(obj)

                loadedPosts.add(
                    Post(
                        id = obj.optInt("id"),
                        slug = obj.optCleanString("slug", obj.optInt("id").toString()),
                        caption = obj.optCleanString("caption", ""),
                        imageUrl = media.imageUrl,
                        videoUrl = media.videoUrl,
                        isVideo = media.isVideo,
                        category = obj.optCleanString("category", "dastdoz"),
                        authorUsername = authorObj?.optCleanString("username", "") ?: obj.optCleanString("author_username", ""),
                        authorAvatar = authorObj?.optCleanUrl("avatar_url", "avatar") ?: "",
                        isTailor = authorObj?.optBoolean("is_tailor_verified", false) == true || authorBadge == "tailor",
                        isVerified = authorObj?.optBoolean("is_verified", false) == true || !authorBadge.isNullOrBlank(),
                        isPremium = authorObj?.optBoolean("is_premium", false) == true || authorBadge == "premium",
                        badgeType = authorBadge
                    )
                )
            }
            
            // Merge remote posts with the local showcase matches
            val combinedPostsDeduped = (loadedPosts + localPostsMatches).distinctBy { it.id }
            postsList.value = combinedPostsDeduped

            // Marketplace Products
            val productsArray = result.optJSONArray("products") ?: JSONArray()
            val loadedProducts = ArrayList<Product>()
            for (i in 0 until productsArray.length()) {
                val obj = productsArray.optJSONObject(i) ?: continue
                val sellerObj = obj.optJSONObject("seller") ?: obj.optJSONObject("user")
                loadedProducts.add(
                    Product(
                        id = obj.optInt("id"),
                        title = obj.optCleanString("title", ""),
                        description = obj.optCleanString("description", ""),
                        price = obj.optLong("price", 0).toInt(),
                        category = obj.optCleanString("category", "clothing"),
                        imageUrl = obj.optCleanUrl("image_url", "image", "imageUrl"),
                        sellerUsername = sellerObj?.optCleanString("username", "") ?: ""
                    )
                )
            }
            productsList.value = loadedProducts

            // Custom Tailor Orders
            val ordersArray = result.optJSONArray("open_orders") ?: JSONArray()
            val loadedOrders = ArrayList<OpenOrderSearchResult>()
            for (i in 0 until ordersArray.length()) {
                val obj = ordersArray.optJSONObject(i) ?: continue
                val customerObj = obj.optJSONObject("customer")
                loadedOrders.add(
                    OpenOrderSearchResult(
                        id = obj.optInt("id"),
                        title = obj.optCleanString("title", "سفارش سوزن‌دوزی"),
                        description = obj.optCleanString("description", ""),
                        budget = obj.optLong("suggested_price", obj.optLong("final_price", 0)),
                        city = obj.optCleanString("city", ""),
                        customer = customerObj?.optCleanString("username", "") ?: ""
                    )
                )
            }
            openOrdersList.value = loadedOrders

        } else {
            // A failure toast appears only when nothing local is on screen. If the cached showcase
            // matched, the error is silent so the local hits stay the visible result.
            if (error != null && postsList.value.isEmpty() && tailorsList.value.isEmpty()) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * Builds a search-result User from one JSON object. Badge names widen the boolean flags: "tailor"
 * or "gold" sets the tailor flag, and "premium" or "blue" sets the premium flag. Any tailor,
 * premium or non-blank badge also implies verified.
 */
private fun parseUserFromSearchJson(obj: JSONObject): User {
    val badge = extractUserBadgeType(obj)
    val isTailor = obj.optBoolean("is_tailor_verified", false) || badge == "tailor" || badge == "gold"
    val isPremium = obj.optBoolean("is_premium", false) || badge == "premium" || badge == "blue"
    val isVerified = obj.optBoolean("is_verified", false) || isTailor || isPremium || badge.isNotBlank()

    return User(
        id = obj.optInt("id"),
        username = obj.optCleanString("username", ""),
        firstName = "",
        lastName = "",
        avatarUrl = obj.optCleanUrl("avatar_url", "avatar"),
        bio = obj.optCleanString("bio", ""),
        isVerified = isVerified,
        isTailorVerified = isTailor,
        isSellerVerified = obj.optBoolean("is_seller_verified", false) || obj.optBoolean("is_verified_seller", false),
        isPremium = isPremium,
        accountType = obj.optCleanString("account_type", "normal"),
        businessName = obj.optCleanString("business_name", ""),
        walletBalance = obj.optInt("wallet_balance", 0),
        rating = obj.optDouble("rating", 0.0).toFloat(),
        ratingsCount = obj.optInt("ratings_count", 0),
        successfulOrdersCount = obj.optInt("successful_orders_count", 0),
        followersCount = obj.optInt("followers_count", 0),
        followingCount = obj.optInt("following_count", 0),
        totalPosts = obj.optInt("total_posts", 0),
        city = obj.optCleanString("city", ""),
        province = obj.optCleanString("province", ""),
        isFollowing = obj.optBoolean("is_following", false),
        isOnline = obj.optBoolean("is_online", false),
        verificationStatus = obj.optCleanString("verification_status", "unverified"),
        badgeType = badge
    )
}

/**
 * Groups digits with US separators. For example, 1250000 becomes "1,250,000". If formatting
 * throws, it falls back to the plain digits.
 */
internal fun formatRial(amount: Long): String {
    return try {
        NumberFormat.getNumberInstance(Locale.US).format(amount)
    } catch (e: Exception) {
        amount.toString()
    }
}

/**
 * Compact grid cell for a post search result.
 */
@Composable
private fun PostSearchGridTile(
    post: Post,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The image is preferred. A video URL is used as the image model only when there is no image,
    // and the placeholder gradient shows when both are blank.
    val media = post.imageUrl.ifBlank { post.videoUrl }
    Box(
        modifier = modifier
            .height(172.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CalteroUiUx.surfaceCard)
            .border(1.dp, CalteroUiUx.border, RoundedCornerShape(14.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        if (media.isNotEmpty()) {
            AsyncImage(
                model = media,
                contentDescription = post.caption,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // Placeholder gradient if no photo exists
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.linearGradient(listOf(Color(0xFF2D1B4E), Color(0xFF1A162B)))
                )
            )
        }

        // Caption overlay at the bottom
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .align(Alignment.BottomCenter)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xDD000000))))
                .padding(horizontal = 8.dp, vertical = 6.dp),
            contentAlignment = Alignment.BottomStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = post.caption.ifBlank { "@${post.authorUsername}" },
                    color = Color.White,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                Spacer(modifier = Modifier.width(4.dp))
                VerifyBadge(
                    isVerified = post.isVerified,
                    isTailor = post.isTailor,
                    isPremium = post.isPremium,
                    badgeType = post.badgeType,
                    sizeDp = 13.dp
                )
            }
        }
    }
}

@Composable
fun SectionHeaderTitle(title: String, count: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = CalteroUiUx.textMain,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "$count مورد",
            color = CalteroUiUx.textMuted,
            fontSize = 11.5.sp
        )
    }
}

/**
 * User result card with avatar, badges and a follow button.
 */
@Composable
fun AttractiveUserCard(
    user: User,
    repository: CalteroRepository,
    onClick: () -> Unit
) {
    // The state is remembered per card position without a key. If the list changes under an
    // existing slot, the old follow state can carry over to another user.
    val isFollowing = remember { mutableStateOf(user.isFollowing) }
    val followersCount = remember { mutableStateOf(user.followersCount) }
    val busyFollow = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(CalteroUiUx.surfaceCard)
            .border(1.dp, CalteroUiUx.border, RoundedCornerShape(16.dp))
            .clickable { onClick() }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Circle Avatar
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(CircleShape)
                .border(1.5.dp, if (user.isTailorVerified || user.badgeType == "tailor") CalteroUiUx.gold else CalteroUiUx.primary, CircleShape),
            contentAlignment = Alignment.TopStart
        ) {
            if (user.avatarUrl.isNotEmpty()) {
                AsyncImage(
                    model = user.avatarUrl,
                    contentDescription = user.username,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize().background(CalteroUiUx.surfaceInput),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(painter = painterResource(R.drawable.ic_user), contentDescription = null, tint = CalteroUiUx.textMuted, modifier = Modifier.size(24.dp))
                }
            }
        }

        Spacer(modifier = Modifier.width(12.dp))

        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = user.displayName,
                    color = CalteroUiUx.textMain,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.width(6.dp))
                VerifyBadge(
                    user = user,
                    sizeDp = 16.dp
                )
            }
            
            Spacer(modifier = Modifier.height(2.dp))
            Text(text = "@${user.username}", color = CalteroUiUx.textMuted, fontSize = 12.sp)

            if (user.city.isNotBlank() || user.province.isNotBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(painter = painterResource(R.drawable.ic_location_pin), contentDescription = null, tint = CalteroUiUx.primary, modifier = Modifier.size(11.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = listOf(user.province, user.city).filter { it.isNotBlank() }.joinToString("، "),
                        color = CalteroUiUx.textMuted,
                        fontSize = 11.sp
                    )
                }
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        // Follow Button Component
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(18.dp))
                .background(if (isFollowing.value) CalteroUiUx.surfaceInput else CalteroUiUx.primary)
                .border(1.dp, if (isFollowing.value) CalteroUiUx.border else Color.Transparent, RoundedCornerShape(18.dp))
                .clickable {
                    // This guard blocks a second toggle while a request is in flight, so the
                    // optimistic state and the rollback cannot interleave.
                    if (busyFollow.value) return@clickable
                    busyFollow.value = true
                    val prev = isFollowing.value
                    val newVal = !prev
                    // Optimistic update. The button and follower count flip before the server
                    // answers, and the count never drops below zero.
                    isFollowing.value = newVal
                    if (newVal) followersCount.value += 1 else if (followersCount.value > 0) followersCount.value -= 1
                    
                    // The current state, prev, is passed, not the target, so the repository
                    // decides the direction from what was true before the tap.
                    repository.toggleFollowUser(user.id, prev) { ok, _ ->
                        busyFollow.value = false
                        // On failure the change is undone. The follow flag returns to prev, and
                        // the count moves back the other way, again floored at zero.
                        if (ok == null) {
                            isFollowing.value = !newVal
                            followersCount.value = if (!newVal) followersCount.value + 1 else if (followersCount.value > 0) followersCount.value - 1 else 0
                        }
                    }
                }
                .padding(horizontal = 14.dp, vertical = 7.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = if (isFollowing.value) "دنبال شده" else "دنبال کردن",
                color = if (isFollowing.value) CalteroUiUx.textMain else Color.White,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
