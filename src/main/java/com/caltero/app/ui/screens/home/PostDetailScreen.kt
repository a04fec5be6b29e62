/*
 * Displays one post: a fixed header above a scrolling body that is filled from a passed-in or
 * cached post and then rebuilt when the detailed post arrives from the API. createView builds the
 * frame and the first binding; loadPostDetail fetches and binds again. bindPost clears the body
 * and rebuilds every section from the given post. The like, save and follow flags live on the
 * fragment, not in the views. They are reset from each post before it is bound, and the tap
 * handlers flip them, update the matching view, then call the storage toggle.
 */
package com.caltero.app.ui.screens.home

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.PostDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.profile.UserProfileScreen
import com.caltero.app.ui.screens.workspace.CreateCustomOrderScreen
import com.caltero.app.ui.screens.workspace.FraudReportScreen

/**
 * postId is used for the cache lookup and the API fetch, while postData, when supplied, is bound
 * first and skips the cache lookup.
 */
class PostDetailScreen(
    private val postId: Int,
    private var postData: PostDto? = null
) : BaseFragment() {

    /**
     * Assigned in createView before any binding, because bindPost clears and refills this
     * container.
     */
    private lateinit var bodyContainer: LinearLayout
    private lateinit var mediaSelectorContainer: LinearLayout
    private lateinit var categoryBadgeView: TextView
    private lateinit var captionView: TextView
    
    /**
     * These three are reassigned on every bindPost, so tap handlers always reach the views of the
     * latest binding.
     */
    private lateinit var authorHeaderView: PostAuthorHeaderView
    private lateinit var heroCanvasView: PostHeroCanvasView
    private lateinit var actionsBarView: PostActionsBarView

    /**
     * Fragment-owned copies of the post's like, save and follow state, seeded from whichever post
     * is bound and then flipped locally by the tap handlers.
     */
    private var isLiked = false
    private var likesCount = 0
    private var isSaved = false
    private var isFollowing = false

    override fun createView(context: Context): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Theme.colorBg)
        root.layoutDirection = LinearLayout.LAYOUT_DIRECTION_RTL

        val header = AtomicHeaderBar(
            context = context,
            title = "جزئیات اثر",
            subtitle = "نمایش کامل نمونه کار و دیدگاه‌ها",
            onBack = { finishFragment() }
        )
        root.addView(header)

        val scrollView = ScrollView(context)

        val contentStack = LinearLayout(context)
        contentStack.orientation = LinearLayout.VERTICAL
        // The bottom padding is the navigation bar height plus 32dp, so the last cell can scroll
        // clear of the navigation bar.
        contentStack.setPadding(0, 0, 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(32f))
        bodyContainer = contentStack
        scrollView.addView(contentStack)

        // Height 0 with weight 1 makes the scroll view take all vertical space left under the
        // header.
        root.addView(scrollView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // Load post data
        val activePost = postData ?: CalteroStorage.postsCache.find { it.id == postId }
        // When no post was passed and none is cached, the body stays empty until the API fetch
        // succeeds.
        if (activePost != null) {
            postData = activePost
            isLiked = activePost.isLiked
            likesCount = activePost.likesCount
            isSaved = activePost.isSaved
            isFollowing = activePost.isAuthorFollowing
            bindPost(context, activePost)
        }

        // Fetch full details from API
        loadPostDetail(context)

        return root
    }

    private fun loadPostDetail(context: Context) {
        // A failed result gives null from getOrNull, so nothing is rebound and any cached post
        // stays on screen. A success overwrites the four state flags, which discards local toggles
        // made before the response arrived.
        ApiClient.fetchPostDetail(postId) { result ->
            result.getOrNull()?.let { json ->
                val fetchedPost = ApiClient.parsePostDto(json)
                postData = fetchedPost
                isLiked = fetchedPost.isLiked
                likesCount = fetchedPost.likesCount
                isSaved = fetchedPost.isSaved
                isFollowing = fetchedPost.isAuthorFollowing
                bindPost(context, fetchedPost)
            }
        }
    }

    private fun bindPost(context: Context, post: PostDto) {
        // bindPost runs up to twice, once for the cached post and once for the fetched one, so
        // without clearing, every section would appear twice.
        bodyContainer.removeAllViews()

        // 1. Author Info Header
        authorHeaderView = PostAuthorHeaderView(
            context = context,
            authorName = post.authorName,
            authorUsername = post.authorUsername,
            avatarUrl = post.authorAvatar,
            location = post.location,
            relativeTime = post.relativeTime,
            isVerified = post.authorVerified,
            isFollowing = isFollowing,
            onAuthorTap = {
                val profileScreen = UserProfileScreen(post.authorUsername, false)
                presentFragment(profileScreen)
            },
            onFollowTap = {
                LaunchActivity.requireAuth {
                    // Runs only through requireAuth; the header view is updated before the storage
                    // toggle is called.
                    isFollowing = !isFollowing
                    authorHeaderView.updateFollowing(isFollowing)
                    // Persist follow in storage
                    com.caltero.app.storage.CalteroStorage.toggleFollowAuthor(post.authorUsername)
                }
            }
        )
        bodyContainer.addView(authorHeaderView)

        // 2. Hero Media Canvas
        val mediaUrls = if (post.mediaItems.isNotEmpty()) {
            // Posts with media items use all their URLs in order; otherwise the single primary
            // image is used.
            post.mediaItems.map { it.url }
        } else {
            val primaryUrl = post.primaryImageUrl
            // A blank primary URL yields an empty list, so the hero gets an empty URL and taps on
            // it open nothing.
            listOfNotNull(if (primaryUrl.isBlank()) null else primaryUrl)
        }
        
        // A var captured by both the hero tap handler and the pill selector, so a tap opens
        // whichever item was last selected.
        var activeMediaUrl = mediaUrls.firstOrNull() ?: ""
        
        heroCanvasView = PostHeroCanvasView(
            context = context,
            mediaUrl = activeMediaUrl,
            isVideo = post.isVideo,
            onTap = {
                if (activeMediaUrl.isNotBlank()) {
                    LaunchActivity.openMediaViewer(activeMediaUrl, post.authorName, post.caption)
                }
            }
        )
        // The hero canvas has a fixed height of 370dp at full width.
        bodyContainer.addView(heroCanvasView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(370f)))

        // 3. Optional Media Selector (Pills) if multi-media
        mediaSelectorContainer = LinearLayout(context)
        mediaSelectorContainer.orientation = LinearLayout.VERTICAL
        // Pills appear only for two or more media items; with three URLs the labels carry the
        // numbers 1 to 3 in Persian digits, and selecting index 2 swaps the hero to the third URL.
        if (mediaUrls.size > 1) {
            val pillLabels = mediaUrls.indices.map { "تصویر ${AndroidUtilities.toPersianDigits((it + 1).toString())}" }
            mediaSelectorContainer.addView(HorizontalPillTabs(context, pillLabels, onSelect = { index ->
                activeMediaUrl = mediaUrls[index]
                heroCanvasView.setMediaUrl(activeMediaUrl)
            }))
        }
        bodyContainer.addView(mediaSelectorContainer)

        // 4. Actions Toolbar
        actionsBarView = PostActionsBarView(
            context = context,
            isLiked = isLiked,
            likesCount = likesCount,
            commentsCount = post.commentsCount,
            isSaved = isSaved,
            onLikeTap = {
                LaunchActivity.requireAuth {
                    isLiked = !isLiked
                    // The count clamps at zero: unliking with likesCount 0 leaves it at 0 instead
                    // of -1.
                    likesCount = if (isLiked) likesCount + 1 else maxOf(0, likesCount - 1)
                    actionsBarView.updateLikes(isLiked, likesCount)
                    
                    // Sync with local storage
                    com.caltero.app.storage.CalteroStorage.togglePostLike(post.id)
                }
            },
            onCommentTap = {
                presentFragment(PostCommentsScreen(post.id))
            },
            onSaveTap = {
                LaunchActivity.requireAuth {
                    // Same pattern as likes: flip the field, refresh the bar, then toggle storage.
                    isSaved = !isSaved
                    actionsBarView.updateSaved(isSaved)
                    
                    // Sync with local storage
                    com.caltero.app.storage.CalteroStorage.togglePostSave(post.id)
                    // The message is chosen after the flip, so it reports the new saved state.
                    showToast(context, if (isSaved) "ذخیره شد" else "از ذخیره‌شده‌ها حذف شد")
                }
            }
        )
        bodyContainer.addView(actionsBarView)

        // 5. Category Badge
        categoryBadgeView = TextView(context)
        // Shows the category and relative time on one line with a bullet between them.
        categoryBadgeView.text = "دسته‌بندی: ${post.category}  •  ${post.relativeTime}"
        categoryBadgeView.setTypeface(AndroidUtilities.fontMedium)
        categoryBadgeView.textSize = 12.5f
        categoryBadgeView.setTextColor(Theme.colorAccentLight)
        categoryBadgeView.setPadding(AndroidUtilities.dp(18f), AndroidUtilities.dp(4f), AndroidUtilities.dp(18f), AndroidUtilities.dp(4f))
        bodyContainer.addView(categoryBadgeView)

        // 6. Full Caption View
        captionView = TextView(context)
        captionView.text = post.caption
        captionView.setTypeface(AndroidUtilities.fontRegular)
        captionView.textSize = 14.5f
        captionView.setTextColor(Theme.colorTextPrimary)
        captionView.setLineSpacing(AndroidUtilities.dpf(4f), 1f)
        captionView.setPadding(AndroidUtilities.dp(18f), AndroidUtilities.dp(6f), AndroidUtilities.dp(18f), AndroidUtilities.dp(18f))
        bodyContainer.addView(captionView)

        // 7. Commission Gateways
        if (post.acceptsSimilarOrders) {
            val commissionBtn = PillActionButton(
                context = context,
                text = "ثبت سفارش دوخت شبیه این طرح",
                style = PillActionButton.Style.GRADIENT,
                onClick = {
                    LaunchActivity.requireAuth {
                        // Passes the post's category and author username to the order screen, and
                        // only after requireAuth.
                        presentFragment(CreateCustomOrderScreen(post.category, post.authorUsername))
                    }
                }
            )
            val btnParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f))
            btnParams.leftMargin = AndroidUtilities.dp(18f)
            btnParams.rightMargin = AndroidUtilities.dp(18f)
            btnParams.bottomMargin = AndroidUtilities.dp(12f)
            bodyContainer.addView(commissionBtn, btnParams)
        }

        // 8. Comments Preview / Jump Cell
        val commentsCell = SettingTextCell(context)
        // The value shows the comment count in Persian digits when it is above zero, otherwise an
        // invitation to view and write comments.
        commentsCell.bind(
            title = "نظرات و پرسش‌های مشتریان",
            value = if (post.commentsCount > 0) "${AndroidUtilities.toPersianDigits(post.commentsCount.toString())} دیدگاه" else "مشاهده و ثبت دیدگاه",
            showDivider = false
        )
        // Opens the same comments screen as the comment button in the actions bar.
        commentsCell.setOnClickListener {
            presentFragment(PostCommentsScreen(post.id))
        }
        bodyContainer.addView(commentsCell)

        // 9. Smart AI Cost Analyzer Gateway
        val aiCell = SettingTextCell(context)
        aiCell.bind(
            title = "تحلیل هوشمند هزینه و نقشه شبیه این اثر",
            value = "هوش مصنوعی نژوا"
        )
        // The analyzer screen is opened with no post data.
        aiCell.setOnClickListener {
            presentFragment(PatternAnalyzerScreen())
        }
        bodyContainer.addView(aiCell)

        // 10. Action "Submit Complaint/Fraud Case" if current user is not owner
        if (!com.caltero.app.core.ApiClient.isAuthenticated() || post.authorId != com.caltero.app.core.ApiClient.currentUserId) {
            val complaintCell = SettingTextCell(context)
            complaintCell.bind(
                title = "گزارش تخلف یا کپی‌رایت",
                showDivider = false
            )
            complaintCell.setOnClickListener {
                // Tapping the report cell still goes through requireAuth, so unauthenticated users
                // reach the report screen only after authenticating.
                LaunchActivity.requireAuth {
                    presentFragment(FraudReportScreen(post.authorUsername))
                }
            }
            bodyContainer.addView(complaintCell)
        } else {
            // It's the active user. Display promotion option
            val promoCell = SettingTextCell(context)
            promoCell.bind(
                title = "ارتقا و تبلیغ این اثر در فید",
                value = "افزایش بازدید هدفمند",
                showDivider = false
            )
            promoCell.setOnClickListener {
                // The promotion title is the first 40 characters of the caption, or the whole
                // caption if it is shorter.
                presentFragment(PromoteContentScreen(post.id, contentTitle = post.caption.take(40)))
            }
            bodyContainer.addView(promoCell)
        }
    }
}
