package com.caltero.app.ui.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx

import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

@Composable
fun AdsCenterScreen(
    repository: CalteroRepository,
    onNavigateBack: () -> Unit,
    onNavigateWallet: () -> Unit = {},
    onNavigateCreatePost: () -> Unit = {}
) {
    // Holds one of two string keys, "promoted_post" or "promoted_product". The branch that picks
    // the target section compares against these exact literals.
    var activeTab by remember { mutableStateOf("promoted_post") }
    // Kept as a Float because the cost slider writes it directly. It is rounded only when the cost
    // is derived.
    var targetViews by remember { mutableStateOf(1000f) }
    var adTitle by remember { mutableStateOf("") }
    var adCaption by remember { mutableStateOf("") }
    var ctaText by remember { mutableStateOf("مشاهده و خرید") }
    var redirectUrl by remember { mutableStateOf("") }
    var selectedPostId by remember { mutableStateOf<Int?>(null) }
    var selectedProductId by remember { mutableStateOf<Int?>(null) }

    var userPosts by remember { mutableStateOf<List<PromotablePost>>(emptyList()) }
    var userProducts by remember { mutableStateOf<List<PromotablePost>>(emptyList()) }
    var myAds by remember { mutableStateOf<List<AdCampaign>>(emptyList()) }
    var isSubmitting by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(true) }
    var errorString by remember { mutableStateOf<String?>(null) }
    var successMessage by remember { mutableStateOf<String?>(null) }

    // Cost is 50 toman per view: the slider value is rounded, then multiplied by 500 and divided
    // by 10. The multiplication is done in Long, so large view counts do not overflow Int. For
    // example, 1000 views gives 1000 * 500 / 10 = 50,000, and 2,499.6 views rounds to 2,500 and
    // gives 125,000.
    val costToman = targetViews.roundToInt() * 500L / 10

    // Keyed on Unit, so these requests start once when the screen enters composition, not on every
    // recomposition. The three requests are independent and their callbacks can arrive in any
    // order.
    LaunchedEffect(Unit) {
        // Only the posts request, or a missing user id, clears this flag. Ads and products can
        // therefore appear after the spinner has already gone.
        isLoading = true
        // Load campaigns
        repository.api.getAdsFeed(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(resp: JSONObject) {
                myAds = resp.optJSONArray("ads")?.let { JSONArrayToCampaignList(it) } ?: emptyList()
            }

            // On failure the campaign list stays empty, so the empty-campaigns block is shown.
            override fun onError(msg: String) {}
        })

        // Load posts
        val api = repository.api
        val userId = api.currentUserId
        // A non-positive id means no current user. The posts request is skipped and the spinner is
        // cleared at once, so the form shows with an empty post list.
        if (userId <= 0) {
            isLoading = false
        } else {
            api.getUserPosts(userId, object : CalteroApiClient.Callback<JSONArray> {
                override fun onSuccess(arr: JSONArray) {
                    val list = mutableListOf<PromotablePost>()
                    if (arr != null) {
                        for (i in 0 until arr.length()) {
                            val o = arr.optJSONObject(i) ?: continue
                            // Blank strings count as missing, so a post with only whitespace in
                            // its title falls back to its text. If both are blank, the fixed label
                            // is used.
                            val title = o.optString("title").takeIf { it.isNotBlank() }
                            val text = o.optString("text").takeIf { it.isNotBlank() }
                            val displayText = title ?: text ?: "پست نازوا"
                            // The title is cut to 42 characters and the subtitle to 70. The
                            // subtitle stays empty when the post has no usable text.
                            list.add(
                                PromotablePost(
                                    id = o.optInt("id"),
                                    title = displayText.take(42),
                                    subtitle = text?.take(70) ?: "",
                                    imageUrl = o.optString("image_url").ifBlank { null }
                                )
                            )
                        }
                    }
                    userPosts = list
                    // The first post is preselected so a submit has a target without the user
                    // tapping. This is null when the list is empty.
                    selectedPostId = list.firstOrNull()?.id
                    isLoading = false
                }

                // Clearing the spinner on error lets the form still render, with no posts to pick
                // from.
                override fun onError(msg: String) {
                    isLoading = false
                }
            })
        }

        // Load products
        repository.api.getMyProducts(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(arr: JSONArray) {
                val list = mutableListOf<PromotablePost>()
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val o = arr.optJSONObject(i) ?: continue
                        list.add(
                            PromotablePost(
                                id = o.optInt("id"),
                                title = o.optString("title"),
                                subtitle = formatPrice(o.optLong("price_toman")),
                                imageUrl = o.optString("image_url").ifBlank { null },
                                price = o.optLong("price_toman")
                            )
                        )
                    }
                }
                userProducts = list
                // As with posts, the first product is preselected. This is null when the user has
                // no products.
                selectedProductId = list.firstOrNull()?.id
            }

            // On failure no product is selected and the product list stays empty.
            override fun onError(msg: String) {}
        })
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CalteroUiUx.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // The whole form is hidden behind the spinner until the posts load settles.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CalteroUiUx.primaryLight)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 30.dp)
            ) {
                item {
                    AdsHeader(onNavigateBack, onNavigateWallet)
                }

                item {
                    AdsInfoBanner()
                }

                item {
                    AdsNoticeBanner()
                }

                item {
                    AdsTypeSelector(activeTab) { adType -> activeTab = adType }
                }

                // The picker appears only when the active tab has something to pick. On the
                // product tab with no products, no picker and no notice are shown. A notice with a
                // create-post link appears only for the post tab.
                if ((activeTab == "promoted_post" && userPosts.isNotEmpty()) ||
                    (activeTab == "promoted_product" && userProducts.isNotEmpty())
                ) {
                    item {
                        AdsTargetHeader(activeTab)
                    }

                    item {
                        AdsTargetPicker(
                            adType = activeTab,
                            posts = userPosts,
                            products = userProducts,
                            selectedPostId = selectedPostId,
                            selectedProductId = selectedProductId,
                            onPostSelected = { selectedPostId = it },
                            onProductSelected = { selectedProductId = it }
                        )
                    }
                } else if (activeTab == "promoted_post" && userPosts.isEmpty()) {
                    item {
                        NoPostsNotice(onNavigateCreatePost)
                    }
                }

                item {
                    AdsCostBlock(targetViews, costToman) { targetViews = it }
                }

                item {
                    AdsDetailsForm(
                        title = adTitle,
                        caption = adCaption,
                        ctaText = ctaText,
                        redirectUrl = redirectUrl,
                        onTitleChange = { adTitle = it },
                        onCaptionChange = { adCaption = it },
                        onCtaChange = { ctaText = it },
                        onRedirectChange = { redirectUrl = it }
                    )
                }

                item {
                    AdsStatusMessages(errorString, successMessage)
                }

                item {
                    // The reset values in onFormClear mirror the initial state above, so edits to
                    // the defaults must be made in both places. The selected post and product are
                    // not reset.
                    AdsSubmitButton(
                        isSubmitting = isSubmitting,
                        repository = repository,
                        costToman = costToman,
                        adType = activeTab,
                        targetViews = targetViews,
                        adTitle = adTitle,
                        adCaption = adCaption,
                        ctaText = ctaText,
                        redirectUrl = redirectUrl,
                        selectedPostId = selectedPostId,
                        selectedProductId = selectedProductId,
                        onCampaignsChange = { myAds = it },
                        onSubmittingChange = { isSubmitting = it },
                        onErrorChange = { errorString = it },
                        onSuccessChange = { successMessage = it },
                        onFormClear = {
                            targetViews = 1000f
                            adTitle = ""
                            adCaption = ""
                            ctaText = "مشاهده و خرید"
                            redirectUrl = ""
                        }
                    )
                }

                item {
                    AdsFooter()
                }

                if (myAds.isEmpty()) {
                    item {
                        AdsEmptyCampaigns()
                    }
                } else {
                    // The index is passed along with the campaign so each row can know its
                    // position in the list.
                    itemsIndexed(myAds) { idx, ad ->
                        AdCampaignRow(idx, ad)
                    }
                }
            }
        }
    }
}

@Composable
fun StatPill(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.09f))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            label,
            color = Color.White.copy(alpha = 0.62f),
            fontSize = 9.5.sp
        )
        Spacer(Modifier.height(2.dp))
        Text(
            value,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun TypeCard(
    title: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier
            .height(76.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) CalteroUiUx.primaryContainer else CalteroUiUx.surfaceCard)
            .border(
                if (selected) 1.5.dp else 1.dp,
                if (selected) CalteroUiUx.primaryLight else CalteroUiUx.border,
                RoundedCornerShape(16.dp)
            )
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(21.dp),
            tint = if (selected) CalteroUiUx.primaryLight else CalteroUiUx.textMuted
        )
        Spacer(Modifier.height(5.dp))
        Text(
            title,
            color = if (selected) Color.White else CalteroUiUx.textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
internal fun AdField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    leadingIcon: ImageVector? = null
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label, fontSize = 11.sp) },
        placeholder = { Text(placeholder, color = CalteroUiUx.textSubtle, fontSize = 11.5.sp) },
        leadingIcon = leadingIcon?.let { icon ->
            {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    tint = CalteroUiUx.textMuted
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 2,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = CalteroUiUx.textMain,
            unfocusedTextColor = CalteroUiUx.textMain,
            focusedContainerColor = CalteroUiUx.surfaceCard,
            unfocusedContainerColor = CalteroUiUx.surfaceCard,
            focusedBorderColor = CalteroUiUx.primaryLight,
            unfocusedBorderColor = CalteroUiUx.border,
            focusedLabelColor = CalteroUiUx.primaryLight,
            unfocusedLabelColor = CalteroUiUx.textSubtle
        )
    )
}

/** Title bar: back, the screen's name, the price of a view and the wallet that pays for it. */
@Composable
fun AdsHeader(onBack: () -> Unit, onWallet: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp).clip(RoundedCornerShape(20.dp))
            .background(Brush.linearGradient(listOf(CalteroUiUx.primaryDark, CalteroUiUx.primary))).padding(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) { AdsHeaderBackIcon() }
        Text("مرکز تبلیغات", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        StatPill("هر نمایش", "${formatPrice(50)} تومان")
        IconButton(onClick = onWallet) { AdsHeaderWalletIcon() }
    }
}

@Composable
private fun AdsBanner(text: String, color: Color) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp).clip(RoundedCornerShape(14.dp))
            .background(color.copy(alpha = 0.12f)).padding(12.dp),
        color = CalteroUiUx.textMain,
        fontSize = 11.5.sp,
        lineHeight = 18.sp
    )
}

@Composable
fun AdsInfoBanner() = AdsBanner("کمپین شما در فید کاربران نمایش داده می‌شود تا به تعداد نمایش هدف برسد.", CalteroUiUx.primaryLight)

@Composable
fun AdsNoticeBanner() = AdsBanner("هزینه کمپین هنگام ثبت از موجودی کیف پول شما کسر می‌شود.", CalteroUiUx.gold)

/** Shown on the post tab when the user has no post to promote. */
@Composable
fun NoPostsNotice(onCreatePost: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("هنوز پستی برای تبلیغ ندارید.", color = CalteroUiUx.textMuted, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        Text(
            "ساخت پست جدید",
            modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(CalteroUiUx.primary).clickable(onClick = onCreatePost)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/** The target view count on a slider, with the campaign's cost in toman. */
@Composable
fun AdsCostBlock(targetViews: Float, cost: Long, onChange: (Float) -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp).clip(RoundedCornerShape(16.dp))
            .background(CalteroUiUx.surfaceCard).border(1.dp, CalteroUiUx.border, RoundedCornerShape(16.dp)).padding(12.dp)
    ) {
        Text("تعداد نمایش هدف: ${formatPrice(targetViews.roundToInt().toLong())}", color = CalteroUiUx.textMain, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        Slider(value = targetViews, onValueChange = onChange, valueRange = 500f..50000f)
        Text("هزینه کمپین: ${formatPrice(cost)} تومان", color = CalteroUiUx.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Header row for the active-campaigns list; bold 14sp in the main text colour marks it as a
 * section title above the campaign rows.
 */
@Composable
fun AdsFooter() {
    Text(text = "کمپین‌های فعال", modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp), color = CalteroUiUx.textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

/**
 * Empty-state row shown in place of campaigns; subtle colour and smaller 11.5sp text set it apart
 * from the header.
 */
@Composable
fun AdsEmptyCampaigns() {
    Text(text = "در حال حاضر کمپین فعالی ندارید.", modifier = Modifier.padding(horizontal = 16.dp), color = CalteroUiUx.textSubtle, fontSize = 11.5.sp)
}

/** Campaigns of an ads reply ("ads" or "campaigns"); entries that are not objects are skipped. */
fun JSONArrayToCampaignList(arr: JSONArray): List<AdCampaign> = (0 until arr.length()).mapNotNull { i ->
    arr.optJSONObject(i)?.let { o ->
        AdCampaign(
            id = o.optInt("id"),
            title = o.optString("title"),
            caption = o.optString("caption"),
            views = o.optInt("views_count"),
            targetViews = o.optInt("target_views"),
            imageUrl = o.optString("image_url"),
            adType = o.optString("ad_type")
        )
    }
}

/**
 * Formats with thousands grouping using the default locale's separator. For example, 50000 becomes
 * "50,000" under an English locale, and the digits and separator vary with other locales.
 */
fun formatPrice(value: Long): String {
    return String.format("%,d", value)
}
