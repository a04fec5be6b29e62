package com.caltero.app.ui.theme

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddBusiness
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Checkroom
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.models.Post
import com.caltero.app.models.Tailor
import com.caltero.app.ui.common.CalteroLadyBehindCalteroFallback
import com.caltero.app.ui.common.VerifyBadge
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ══════════════════════════════════════════════════════════════
// Shared feed and order pieces (home feed, order lists)
// ══════════════════════════════════════════════════════════════

/** Round avatar with the fallback drawn under the image. */
@Composable
private fun CalteroAvatarUiUx(url: String?, size: Dp, modifier: Modifier = Modifier, description: String? = null) {
    Box(modifier.size(size).clip(CircleShape)) {
        CalteroLadyBehindCalteroFallback()
        if (!url.isNullOrBlank()) {
            AsyncImage(model = url, contentDescription = description, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun HeaderIconButtonUiUx(icon: ImageVector, label: String, onClick: () -> Unit) {
    Box(
        Modifier.size(40.dp).clip(CircleShape).background(CalteroUiUx.surfaceCard)
            .border(1.dp, CalteroUiUx.border, CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = label, tint = CalteroUiUx.textMain, modifier = Modifier.size(20.dp))
    }
}

/** Home header: wallet and search on the left, the brand and the profile avatar (dot for unread notifications) on the right. */
@Composable
fun CalteroTopHeaderUiUx(
    myAvatar: String?,
    onProfileClick: () -> Unit,
    onWalletClick: () -> Unit,
    onSearchClick: () -> Unit = {},
    hasUnreadNotifications: Boolean = false,
) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HeaderIconButtonUiUx(Icons.Filled.AccountBalanceWallet, "کیف پول", onWalletClick)
        Spacer(Modifier.width(8.dp))
        HeaderIconButtonUiUx(Icons.Filled.Search, "جستجو", onSearchClick)
        Spacer(Modifier.weight(1f))
        Text("نژوا", color = CalteroUiUx.textMain, fontSize = 20.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.width(10.dp))
        Box(Modifier.clickable(onClick = onProfileClick)) {
            CalteroAvatarUiUx(myAvatar, 40.dp, description = "پروفایل")
            if (hasUnreadNotifications) {
                Box(Modifier.align(Alignment.TopEnd).size(10.dp).background(CalteroUiUx.red, CircleShape))
            }
        }
    }
}

/** Category chips, first one on the right; the selected chip is highlighted by [FilterChipItem]. */
@Composable
fun CalteroFilterChipsUiUx(
    categories: List<String>,
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
) {
    val chip = FilterChipItem(categories, selectedCategory, onCategorySelected)
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        reverseLayout = true,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        items(count = categories.size, contentType = FilterChipContentTypeAt(FilterChipNullKey, categories)) { chip(this, it) }
    }
}

/**
 * One feed post: author row, media (double tap likes and shows the heart, single tap opens the
 * post), order/save/like actions and the caption. [isSellerVerified] counts as verified for the badge.
 */
@Composable
fun CalteroPostCardUiUx(
    name: String,
    username: String,
    avatar: String,
    isVerified: Boolean,
    isTailor: Boolean,
    isPremium: Boolean,
    badgeType: String,
    isSellerVerified: Boolean,
    caption: String,
    mediaUrl: String,
    isVideo: Boolean,
    location: String,
    timeAgo: String,
    acceptsSimilarOrders: Boolean,
    isLiked: Boolean,
    isSaved: Boolean,
    onAuthorClick: () -> Unit = PostCardAuthorClickNoOp,
    onOrderClick: () -> Unit = PostCardOrderClickNoOp,
    onLikeClick: () -> Unit = PostCardLikeClickNoOp,
    onSaveClick: () -> Unit = PostCardSaveClickNoOp,
    onMoreClick: () -> Unit = PostCardMoreClickNoOp,
    onPostClick: () -> Unit = PostCardPostClickNoOp,
) {
    val showHeart = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val shape = RoundedCornerShape(CalteroUiUx.radiusLg)
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clip(shape)
            .background(CalteroUiUx.surfaceCard).border(1.dp, CalteroUiUx.border, shape)
    ) {
        Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMoreClick) {
                Icon(Icons.Filled.MoreVert, contentDescription = "گزینه‌ها", tint = CalteroUiUx.textMuted)
            }
            Spacer(Modifier.weight(1f))
            Column(Modifier.clickable(onClick = onAuthorClick), horizontalAlignment = Alignment.End) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    VerifyBadge(isVerified || isSellerVerified, isTailor, isPremium, badgeType)
                    Spacer(Modifier.width(4.dp))
                    Text(name, color = CalteroUiUx.textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text(
                    listOf(timeAgo, location, "@$username").filter { it.isNotBlank() && it != "@" }.joinToString(" · "),
                    color = CalteroUiUx.textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(8.dp))
            CalteroAvatarUiUx(avatar, 40.dp, Modifier.clickable(onClick = onAuthorClick))
        }
        if (mediaUrl.isNotBlank()) {
            Box(
                Modifier.fillMaxWidth().aspectRatio(1f).background(CalteroUiUx.surfaceInput)
                    .pointerInput(isLiked, onLikeClick, onPostClick) {
                        detectTapGestures(
                            onDoubleTap = {
                                // Double tap only likes, never unlikes; the heart shows either way.
                                if (!isLiked) onLikeClick()
                                showHeart.value = true
                                scope.launch { delay(900); showHeart.value = false }
                            },
                            onTap = { onPostClick() },
                        )
                    },
                contentAlignment = Alignment.Center,
            ) {
                AsyncImage(model = mediaUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                if (isVideo) Icon(Icons.Filled.PlayCircle, contentDescription = null, tint = Color.White, modifier = Modifier.size(52.dp))
                androidx.compose.animation.AnimatedVisibility(showHeart.value, enter = scaleIn() + fadeIn(), exit = fadeOut(), content = ComposableSingletons.CalteroUiUxKt.lambda_1)
            }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            if (acceptsSimilarOrders) {
                TextButton(onClick = onOrderClick) {
                    Text("سفارش دوخت مشابه", color = CalteroUiUx.primaryLight, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onSaveClick) {
                Icon(if (isSaved) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder, contentDescription = "نشان کردن", tint = if (isSaved) CalteroUiUx.gold else CalteroUiUx.textMain)
            }
            IconButton(onClick = onLikeClick) {
                Icon(if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder, contentDescription = "پسندیدن", tint = if (isLiked) CalteroUiUx.Red else CalteroUiUx.textMain)
            }
        }
        if (caption.isNotBlank()) {
            Text(
                caption, color = CalteroUiUx.textMain, fontSize = 13.sp, lineHeight = 21.sp, maxLines = 3, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onPostClick).padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
            )
        }
    }
}

/** The feed's call form: like, save, more and open reach [onTrigger] as "like", "save", "more" and "open". */
@Composable
fun CalteroPostCardUiUx(
    post: Post,
    onTrigger: (String, Post) -> Unit,
    onNavigateUserProfile: (String) -> Unit,
    onNavigateNewOrder: (Tailor?) -> Unit,
) = CalteroPostCardUiUx(
    post.displayAuthorName, post.authorUsername, post.authorAvatar, post.isVerified, post.isTailor, post.isPremium,
    post.badgeType, false, post.caption, post.imageUrl.ifBlank { post.videoUrl }, post.isVideo, post.location,
    post.createdAt, post.acceptsSimilarOrders, post.isLiked, post.isSaved,
    onAuthorClick = { onNavigateUserProfile(post.authorUsername) },
    onOrderClick = { onNavigateNewOrder(null) },
    onLikeClick = { onTrigger("like", post) },
    onSaveClick = { onTrigger("save", post) },
    onMoreClick = { onTrigger("more", post) },
    onPostClick = { onTrigger("open", post) },
)

/** One tailoring order in a list: title and price, the tailor and the days left, the sample image on the right. */
@Composable
fun CalteroOrderCardUiUx(
    title: String,
    price: String,
    priceColor: Color,
    tailorName: String,
    tailorAvatar: String?,
    isVerifiedTailor: Boolean,
    daysLeft: String,
    sampleImageUrl: String?,
    sizeLabel: String,
    priceLabel: String,
    tailorCaptionText: String,
    tailorAvatarDescription: String,
    onCardClick: () -> Unit = OrderCardNoOp,
) {
    val shape = RoundedCornerShape(CalteroUiUx.radiusLg)
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clip(shape).background(CalteroUiUx.surfaceCard)
            .border(1.dp, CalteroUiUx.border, shape).clickable(onClick = onCardClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.End) {
            Text("$sizeLabel $title", color = CalteroUiUx.textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("$priceLabel $price", color = priceColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(daysLeft, color = CalteroUiUx.textMuted, fontSize = 11.sp)
                Spacer(Modifier.weight(1f))
                Column(horizontalAlignment = Alignment.End) {
                    Text(tailorCaptionText, color = CalteroUiUx.textSubtle, fontSize = 10.sp)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        VerifyBadge(isVerifiedTailor, isVerifiedTailor, false, "", sizeDp = 12.dp)
                        Spacer(Modifier.width(3.dp))
                        Text(tailorName, color = CalteroUiUx.textMain, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                Spacer(Modifier.width(6.dp))
                CalteroAvatarUiUx(tailorAvatar, 26.dp, description = tailorAvatarDescription)
            }
        }
        Spacer(Modifier.width(12.dp))
        Box(Modifier.size(72.dp).clip(RoundedCornerShape(12.dp)).background(CalteroUiUx.surfaceInput), contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.Checkroom, contentDescription = null, tint = CalteroUiUx.textSubtle, modifier = Modifier.size(28.dp))
            if (sampleImageUrl != null) {
                AsyncImage(model = sampleImageUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
        }
    }
}

@Composable
private fun FabMenuItemUiUx(label: String, icon: ImageVector, onClick: () -> Unit) {
    val shape = RoundedCornerShape(22.dp)
    Row(
        Modifier.clip(shape).background(CalteroUiUx.surfaceCard).border(1.dp, CalteroUiUx.border, shape)
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = CalteroUiUx.textMain, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        Icon(icon, contentDescription = null, tint = CalteroUiUx.primaryLight, modifier = Modifier.size(20.dp))
    }
}

/** Floating button that opens four shortcuts above itself. */
@Composable
fun CalteroFabMenuUiUx(
    isFabExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onNavigateAddProduct: () -> Unit = FabMenuNoOpFirst,
    onNavigateProducts: () -> Unit = FabMenuNoOpSecond,
    onNavigateCreatePost: () -> Unit,
    onNavigatePatternAnalyzer: () -> Unit,
) {
    Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        AnimatedVisibility(isFabExpanded) {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                FabMenuItemUiUx("پست جدید", Icons.Filled.AddPhotoAlternate, onNavigateCreatePost)
                FabMenuItemUiUx("تحلیل الگو", Icons.Filled.AutoFixHigh, onNavigatePatternAnalyzer)
                FabMenuItemUiUx("محصولات", Icons.Filled.Storefront, onNavigateProducts)
                FabMenuItemUiUx("ثبت سفارش", Icons.Filled.AddBusiness, onNavigateAddProduct)
            }
        }
        FloatingActionButton(onClick = onToggleExpand, shape = CircleShape, containerColor = CalteroUiUx.primary, contentColor = Color.White) {
            Icon(Icons.Filled.Add, contentDescription = "منو", modifier = Modifier.rotate(if (isFabExpanded) 45f else 0f))
        }
    }
}

@Composable
private fun RowScope.QuickAccessTileUiUx(label: String, icon: ImageVector, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Column(
        Modifier.weight(1f).clip(shape).background(CalteroUiUx.surfaceCard).border(1.dp, CalteroUiUx.border, shape)
            .clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, tint = CalteroUiUx.primaryLight, modifier = Modifier.size(24.dp))
        Spacer(Modifier.height(6.dp))
        Text(label, color = CalteroUiUx.textMain, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Shortcut tiles under the stories, shop first from the right. */
@Composable
fun CalteroQuickAccessRowUiUx(
    onNavigateShop: () -> Unit,
    onNavigateTailors: () -> Unit,
    onNavigatePatternAnalyzer: () -> Unit,
    onNavigateExplore: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        QuickAccessTileUiUx("اکسپلور", Icons.Filled.Explore, onNavigateExplore)
        QuickAccessTileUiUx("تحلیل الگو", Icons.Filled.AutoFixHigh, onNavigatePatternAnalyzer)
        QuickAccessTileUiUx("خیاطان", Icons.Filled.ContentCut, onNavigateTailors)
        QuickAccessTileUiUx("فروشگاه", Icons.Filled.Storefront, onNavigateShop)
    }
}

/** HomeScreen's name for the quick access row. */
@Composable
fun HomeQuickActionsUiUX(onNavigateShop: () -> Unit, onNavigateTailors: () -> Unit, onNavigatePatterns: () -> Unit, onNavigateExplore: () -> Unit) =
    CalteroQuickAccessRowUiUx(onNavigateShop, onNavigateTailors, onNavigatePatterns, onNavigateExplore)

/** Plain stand-in for a post card while the next page loads. */
@Composable
fun CalteroSkeletonCardUiUx() {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clip(RoundedCornerShape(CalteroUiUx.radiusLg))
            .background(CalteroUiUx.surfaceCard).padding(12.dp),
        horizontalAlignment = Alignment.End,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(width = 110.dp, height = 12.dp).background(CalteroUiUx.surfaceInput, RoundedCornerShape(6.dp)))
            Spacer(Modifier.width(8.dp))
            Box(Modifier.size(40.dp).background(CalteroUiUx.surfaceInput, CircleShape))
        }
        Spacer(Modifier.height(10.dp))
        Box(Modifier.fillMaxWidth().height(220.dp).background(CalteroUiUx.surfaceInput, RoundedCornerShape(12.dp)))
    }
}
