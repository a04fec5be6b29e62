/*
 * Shows a home feed of posts, a row of stories, category tabs, a search pill and a floating action
 * button with a quick-action panel. Posts come from two places: CalteroStorage for the cached
 * list, and ApiClient.fetchHomeFeed for paged server results. For the "همه" category, server
 * results are written to storage and the screen reads them back from there. For other categories,
 * results go straight into feedItems. A storage observer, registered in createView and removed in
 * onFragmentDestroy, keeps the lists in step with storage. A request counter makes sure only the
 * newest fetch's response is applied.
 */
package com.caltero.app.ui.screens.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.AndroidUtilities.dp
import com.caltero.app.core.AndroidUtilities.dpf
import com.caltero.app.core.AndroidUtilities.fontMedium
import com.caltero.app.core.AndroidUtilities.navigationBarHeight
import com.caltero.app.core.AndroidUtilities.statusBarHeight
import com.caltero.app.core.PostDto
import com.caltero.app.core.StoryDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.OutfitFeedCell
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.CalteroBrandTopPill
import com.caltero.app.ui.screens.profile.UserProfileScreen
import com.caltero.app.ui.screens.workspace.AddStoreProductScreen
import com.caltero.app.ui.screens.workspace.CreateCustomOrderScreen
import com.caltero.app.ui.screens.workspace.FraudReportScreen

/**
 * Fragment that owns both lists shown on screen and the paging state that decides when and what to
 * fetch next.
 */
class HomeFeedScreen : BaseFragment() {
    /**
     * View references stay null until createView runs, so every later use goes through a safe
     * call.
     */
    private var storiesRecycler: RecyclerView? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var fabPanel: LinearLayout? = null

    /**
     * Posts shown by FeedAdapter. Both cache reloads and server responses replace or extend this
     * list in place, so the adapter always reads the same instance.
     */
    private val feedItems = mutableListOf<PostDto>()
    /**
     * Copy of CalteroStorage.storiesCache, refreshed only by reloadStories.
     */
    private val storyItems = mutableListOf<StoryDto>()
    private val categories = listOf("همه", "کریشی", "شیرازه", "گلدوزی", "سوزن دوزی")
    /**
     * Holds one of the categories entries. The first entry, "همه", is treated as "no filter" and
     * is sent to the server as an empty string.
     */
    private var selectedCategory = "همه"

    private var isFabExpanded = false
    /**
     * True while a fetch is in flight. Only the response that matches requestSeq clears it.
     */
    internal var isLoadingPage = false
    /**
     * Last page number whose response was applied. The scroll listener asks for currentPage + 1.
     */
    internal var currentPage = 1
    internal var hasMorePages = true
    /**
     * Incremented on every fetch. A response whose captured id no longer equals this value is
     * dropped without touching any state.
     */
    private var requestSeq = 0

    /**
     * Kept as a field so that removeObserver gets the same lambda instance that addObserver
     * received.
     */
    private val storageObserver = { onStorageChanged() }

    init { isSwipeBackEnabled = false }

    /**
     * Builds a FrameLayout in which the feed fills the screen and the other controls are overlaid.
     * Views added later draw on top of earlier ones. After building, it registers the storage
     * observer, shows cached data at once and then starts the page-1 fetch.
     */
    override fun createView(context: Context): View {
        val root = FrameLayout(context).apply {
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        val topStack = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.TRANSPARENT)
        }
        // Pulling down on the brand pill toggles the stories row between VISIBLE and GONE.
        topStack.addView(CalteroBrandTopPill(
            context,
            onProfileClick = { LaunchActivity.requireAuth { presentFragment(com.caltero.app.ui.screens.profile.UserProfileScreen(null, true)) } },
            onSavedClick = { presentFragment(SavedOutfitsScreen()) },
            onPullDown = { storiesRecycler?.let { it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE } }
        ))
        // Switching category first shows whatever storage holds for it, then replaces that with a
        // fresh first page from the server.
        topStack.addView(HorizontalPillTabs(context, categories) { idx ->
            selectedCategory = categories[idx]
            reloadFromCache()
            fetchFeedFromServer(page = 1, append = false)
        })
        storiesRecycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = StoriesAdapter()
            setPadding(dp(10f), dp(4f), dp(10f), dp(6f))
            clipToPadding = false
        }
        // Fixed 88dp height fits one StoryBubbleView (82dp) plus the 4dp and 6dp vertical padding
        // the recycler sets on itself.
        topStack.addView(storiesRecycler, LinearLayout.LayoutParams(-1, dp(88f)))

        val layoutManager = LinearLayoutManager(context)
        recyclerView = RecyclerView(context).apply {
            this.layoutManager = layoutManager
            // Padding makes room for the overlaid top stack above and the search pill and FAB
            // below. clipToPadding=false lets items scroll under those overlays.
            setPadding(0, statusBarHeight + dp(194f), 0, navigationBarHeight + dp(156f))
            clipToPadding = false
            adapter = FeedAdapter()
            // Load the next page when scrolling near the end of the list
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lastVisible = layoutManager.findLastVisibleItemPosition()
                    // Prefetch fires only on downward scrolls, when more pages exist and nothing
                    // is loading. For example, with 20 items, reaching visible position 17
                    // requests currentPage + 1.
                    if (dy > 0 && hasMorePages && !isLoadingPage && feedItems.isNotEmpty()) {
                        if (lastVisible >= feedItems.size - 3) {
                            fetchFeedFromServer(currentPage + 1, append = true)
                        }
                    }
                }
            })
        }
        root.addView(recyclerView, FrameLayout.LayoutParams(-1, -1))

        // Full-screen placeholder shown only while feedItems is empty, as decided by
        // updateEmptyVisibility.
        emptyView = HomeEmptyWelcomeView(context)
        root.addView(emptyView, FrameLayout.LayoutParams(-1, -1))

        // Added after the feed and empty view so the tabs and stories draw over the scrolled
        // content.
        root.addView(topStack, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))

        // Search & AI Entry Pill
        val searchPill = SearchTriggerPill(
            context,
            onSearchClick = { presentFragment(GlobalSearchScreen()) },
            onAiClick = { presentFragment(PatternAnalyzerScreen()) }
        )
        root.addView(
            searchPill,
            FrameLayout.LayoutParams(-1, dp(50f), Gravity.BOTTOM).apply {
                leftMargin = dp(18f)
                rightMargin = dp(18f)
                // Bottom offsets stack the controls: the pill spans 82–132dp, the FAB sits at
                // 140dp, and the panel at 198dp sits just above the FAB's 50dp height.
                bottomMargin = navigationBarHeight + dp(82f)
            }
        )

        // Quick-action panel, hidden until the FAB expands it. Entries that create content are
        // wrapped in LaunchActivity.requireAuth, while the AI entries open without it.
        fabPanel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
            setBackgroundColor(Theme.colorSurfaceElevated)
            setPadding(dp(14f), dp(10f), dp(14f), dp(10f))
            val quickItems = listOf(
                "ثبت سفارش دوخت سفارشی" to { LaunchActivity.requireAuth { presentFragment(CreateCustomOrderScreen()) } },
                "انتشار پست یا استوری جدید" to { LaunchActivity.requireAuth { presentFragment(CreatePostOrStoryScreen(initialMode = "post")) } },
                "افزودن محصول به فروشگاه من" to { LaunchActivity.requireAuth { presentFragment(AddStoreProductScreen()) } },
                "تحلیلگر هوشمند نقوش (عکس)" to { presentFragment(PatternAnalyzerScreen()) },
                "چت با دستیار هوشمند نژوا (AI)" to { presentFragment(PersonalAiAssistantScreen()) }
            )
            quickItems.forEach { (label, action) ->
                addView(TextView(context).apply {
                    text = label
                    typeface = fontMedium
                    textSize = 13.5f
                    setTextColor(Theme.colorTextPrimary)
                    setPadding(dp(8f), dp(10f), dp(8f), dp(10f))
                    // Collapses the panel before running the action, so the panel is already
                    // hidden when the user returns.
                    setOnClickListener {
                        isFabExpanded = false
                        fabPanel?.visibility = View.GONE
                        action()
                    }
                })
            }
        }
        root.addView(fabPanel, FrameLayout.LayoutParams(dp(240f), -2, Gravity.LEFT or Gravity.BOTTOM).apply {
            leftMargin = dp(18f)
            bottomMargin = navigationBarHeight + dp(198f)
        })

        // Declared before construction because the click lambda calls setExpanded on this same
        // button.
        lateinit var fabBtn: FabCircleView
        fabBtn = FabCircleView(context) {
            isFabExpanded = !isFabExpanded
            fabBtn.setExpanded(isFabExpanded)
            fabPanel?.visibility = if (isFabExpanded) View.VISIBLE else View.GONE
        }
        root.addView(fabBtn, FrameLayout.LayoutParams(dp(50f), dp(50f), Gravity.LEFT or Gravity.BOTTOM).apply {
            leftMargin = dp(18f)
            bottomMargin = navigationBarHeight + dp(140f)
        })

        // Order matters: the observer is in place before reloadFromCache and the first fetch, so
        // storage writes caused by that fetch are seen.
        CalteroStorage.addObserver(storageObserver)
        reloadFromCache()
        fetchFeedFromServer(1, false)
        return root
    }

    /**
     * Starts a fetch for the given page of the selected category and applies the response on its
     * callback. append=true means a next-page load and adds to the list; append=false replaces the
     * list.
     */
    internal fun fetchFeedFromServer(page: Int, append: Boolean) {
        // Only one next-page load runs at a time; a first-page load supersedes any request in flight.
        if (isLoadingPage && append) return
        isLoadingPage = true
        // Capturing the new id here lets a later call, such as a category switch, make this
        // request's response stale.
        val requestId = ++requestSeq

        // "همه" maps to an empty category string, which is what the server receives for an
        // unfiltered feed.
        val catString = if (selectedCategory == "همه") "" else selectedCategory
        ApiClient.fetchHomeFeed(catString, page) { result ->
            if (requestId != requestSeq) return@fetchHomeFeed
            // Cleared before the null check, so a failed request still lets the scroll listener
            // retry.
            isLoadingPage = false
            val response = result.getOrNull() ?: return@fetchHomeFeed

            // Paged Stories Array
            val storiesArray = response.optJSONArray("stories")
            // Stories are saved only when the key is present. A response without "stories" leaves
            // the cached stories alone.
            if (storiesArray != null) {
                val storiesData = (0 until storiesArray.length()).map { ApiClient.parseStoryDto(storiesArray.getJSONObject(it)) }
                CalteroStorage.saveStories(storiesData)
            }

            // Paged Feed Array (handles both flat arrays or paginated objects with 'results' elements)
            val feedResponseObj = response.optJSONObject("feed")
            // Checks "feed.results" first, then a top-level "posts", then a top-level "results".
            val feedArr = feedResponseObj?.optJSONArray("results") ?: response.optJSONArray("posts") ?: response.optJSONArray("results")
            // Paging continues only when a "feed" object has a non-null, non-blank "next". A flat
            // "posts" array always sets hasMorePages to false, so no further pages are requested.
            hasMorePages = feedResponseObj?.let { !it.isNull("next") && (it.optStr("next")?.isNotBlank() == true) } ?: false
            // Set even when no array was found, so the next scroll asks for page + 1.
            currentPage = page

            if (feedArr != null) {
                val parsedPosts = (0 until feedArr.length()).map { ApiClient.parsePostDto(feedArr.getJSONObject(it)) }
                // First page of the unfiltered feed replaces the stored posts, unless the page
                // came back empty, in which case the existing cache is kept.
                if (selectedCategory == "همه" && page == 1 && !append) {
                    CalteroStorage.savePosts(parsedPosts, replace = parsedPosts.isNotEmpty())
                } else {
                    // Later pages of "همه" are merged into storage. This branch leaves feedItems
                    // alone, because for "همه" the list is read back from CalteroStorage.getPosts
                    // in reloadFromCache.
                    if (selectedCategory == "همه") {
                        CalteroStorage.savePosts(parsedPosts, replace = false)
                    } else {
                        // Filtered categories bypass storage: page 1 replaces the list and later
                        // pages are appended in server order.
                        if (!append) feedItems.clear()
                        feedItems.addAll(parsedPosts)
                        recyclerView?.adapter?.notifyDataSetChanged()
                        updateEmptyVisibility()
                    }
                }
            }
        }
    }

    /**
     * Replaces both lists with what storage currently holds for the selected category and
     * refreshes the empty view.
     */
    private fun reloadFromCache() {
        reloadStories()

        val selectedPosts = CalteroStorage.getPosts(selectedCategory)
        feedItems.clear()
        feedItems.addAll(selectedPosts)
        recyclerView?.adapter?.notifyDataSetChanged()
        updateEmptyVisibility()
    }

    /**
     * For "همه" the whole list is rebuilt from storage. For any other category, only posts already
     * shown are refreshed by id, so server paging order stays intact, and cached posts not on
     * screen are never added.
     */
    private fun onStorageChanged() {
        if (selectedCategory == "همه") { reloadFromCache(); return }
        reloadStories()
        val cached = CalteroStorage.getPosts(selectedCategory).associateBy { it.id }
        // Replaces each shown post with its cached copy when the ids match. This brings in like,
        // save and follow changes that the cell listeners wrote to storage.
        for (i in feedItems.indices) cached[feedItems[i].id]?.let { feedItems[i] = it }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    private fun reloadStories() {
        storyItems.clear()
        storyItems.addAll(CalteroStorage.storiesCache)
        storiesRecycler?.adapter?.notifyDataSetChanged()
    }

    /**
     * Called after any change to the feed list's size. onStorageChanged skips it for filtered
     * categories because that path never adds or removes items.
     */
    private fun updateEmptyVisibility() {
        emptyView?.visibility = if (feedItems.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Unregisters before the base teardown so the storage no longer calls back into this fragment.
     */
    override fun onFragmentDestroy() {
        CalteroStorage.removeObserver(storageObserver)
        super.onFragmentDestroy()
    }

    /**
     * Binds feedItems to OutfitFeedCell. Each cell gets a listener that either opens a screen or
     * writes to CalteroStorage, and storage writes come back through onStorageChanged.
     */
    inner class FeedAdapter : RecyclerView.Adapter<FeedAdapter.VH>() {
        inner class VH(val cell: OutfitFeedCell) : RecyclerView.ViewHolder(cell)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val cell = OutfitFeedCell(parent.context)
            cell.setListener(object : OutfitFeedCell.Listener {
                override fun onAuthorClick(post: PostDto) { presentFragment(com.caltero.app.ui.screens.profile.UserProfileScreen(username = post.authorUsername, isSelf = false)) }
                override fun onFollowClick(post: PostDto) { LaunchActivity.requireAuth { CalteroStorage.toggleFollowAuthor(post.authorUsername) } }
                override fun onOrderClick(post: PostDto) { LaunchActivity.requireAuth { presentFragment(CreateCustomOrderScreen(preselectedPattern = post.category, preselectedTailor = post.authorUsername)) } }
                override fun onLikeClick(post: PostDto) { LaunchActivity.requireAuth { CalteroStorage.togglePostLike(post.id) } }
                // The toast text is picked from post.isSaved as it was before the toggle: an
                // unsaved post reports "saved", and a saved one reports "removed".
                override fun onSaveClick(post: PostDto) { LaunchActivity.requireAuth { CalteroStorage.togglePostSave(post.id); showToast(parent.context, if (!post.isSaved) "در علاقه‌مندی‌ها ذخیره شد" else "از ذخیره‌شده‌ها حذف شد") } }
                override fun onImageClick(post: PostDto) { presentFragment(PostDetailScreen(post.id, post)) }
                override fun onMoreClick(post: PostDto) {
                    // A post counts as the user's own only when signed in and its authorId equals
                    // ApiClient.currentUserId. This decides both the extra sheet items and what
                    // indices 4 and 5 mean.
                    val isOwnPost = ApiClient.isAuthenticated() && post.authorId == ApiClient.currentUserId
                    val baseOptions = arrayOf(
                        BottomSheet.SheetItem("مشاهده جزئیات کامل و نظرات", "بررسی دیدگاه‌ها و مشخصات طرح", true),
                        BottomSheet.SheetItem("مشاهده تمام‌صفحه با زوم", "بررسی جزئیات کوک و سوزن‌دوزی"),
                        BottomSheet.SheetItem("ثبت سفارش مشابه این طرح", "ارسال مستقیم به استادکار ${post.authorName}"),
                        BottomSheet.SheetItem("مشاهده پروفایل ${post.authorName}")
                    ).toMutableList()

                    // Own posts get six items (indices 0–5): promote and delete. Other posts get
                    // five (0–4), with report last.
                    if (isOwnPost) {
                        baseOptions.add(BottomSheet.SheetItem("ارتقا و تبلیغ این پست", "افزایش بازدید در فید نژوا", true))
                        baseOptions.add(BottomSheet.SheetItem("حذف این پست", isDestructive = true))
                    } else {
                        baseOptions.add(BottomSheet.SheetItem("گزارش تخلف یا کپی‌رایت", isDestructive = true))
                    }

                    // The index from the sheet maps to the item order built above, so adding or
                    // reordering items requires updating this when.
                    BottomSheet(parent.context, "گزینه‌های نمونه کار", baseOptions) { idx ->
                        when (idx) {
                            0 -> presentFragment(PostDetailScreen(post.id, post))
                            1 -> LaunchActivity.openMediaViewer(post.primaryImageUrl, post.authorName, post.caption)
                            2 -> LaunchActivity.requireAuth { presentFragment(CreateCustomOrderScreen(preselectedPattern = post.category, preselectedTailor = post.authorUsername)) }
                            3 -> presentFragment(com.caltero.app.ui.screens.profile.UserProfileScreen(username = post.authorUsername, isSelf = false))
                            // Index 4 is promote for own posts and report for others, matching the
                            // fifth item added above.
                            4 -> {
                                if (isOwnPost) {
                                    presentFragment(PromoteContentScreen(targetId = post.id, contentTitle = post.caption.take(40)))
                                } else {
                                    LaunchActivity.requireAuth { presentFragment(FraudReportScreen(suspectId = post.authorId, prefillTitle = "گزارش تخلف پست #${post.id}")) }
                                }
                            }
                            // Index 5 exists only for own posts. The isOwnPost check repeats that
                            // before deleting.
                            5 -> {
                                if (isOwnPost) {
                                    ApiClient.deletePost(post.id) { res ->
                                        if (res.isSuccess) {
                                            // On success the post is removed from feedItems
                                            // directly. Storage is not touched here.
                                            feedItems.removeAll { it.id == post.id }
                                            notifyDataSetChanged()
                                            showToast(parent.context, "پست حذف شد")
                                        } else {
                                            showToast(parent.context, res.exceptionOrNull()?.message ?: "خطا در حذف")
                                        }
                                    }
                                }
                            }
                        }
                    }.show()
                }
            })
            return VH(cell)
        }
        override fun getItemCount(): Int = feedItems.size
        override fun onBindViewHolder(holder: VH, position: Int) { holder.cell.bind(feedItems[position]) }
    }

    /**
     * Adapter whose first position is always the user's own "add story" bubble. Each position p
     * after it shows storyItems[p - 1], so three stories give four items.
     */
    private inner class StoriesAdapter : RecyclerView.Adapter<StoriesAdapter.SVH>() {
        inner class SVH(val cell: StoryBubbleView) : RecyclerView.ViewHolder(cell)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SVH = SVH(StoryBubbleView(parent.context))
        override fun getItemCount(): Int = storyItems.size + 1 // +1 for "My Story Add" item
        override fun onBindViewHolder(holder: SVH, position: Int) {
            if (position == 0) {
                holder.cell.bindAddMine { LaunchActivity.requireAuth { presentFragment(CreatePostOrStoryScreen(initialMode = "story")) } }
            } else {
                val storyObj = storyItems[position - 1]
                holder.cell.bindStory(storyObj) {
                    // Passes a snapshot copy of the stories and the tapped index. Tapping position
                    // 2, for example, opens the viewer at index 1.
                    presentFragment(StoryViewerScreen(storyItems.toList(), position - 1))
                }
            }
        }
    }

    /**
     * Custom-drawn story bubble: a 72×82dp view with a ring, a round avatar or fallback fill, and
     * a centred label. It is reused by the recycler for both the add button and real stories.
     */
    private class StoryBubbleView(context: Context) : View(context) {
        private var label: String = ""
        private var avatarUrl: String = ""
        private var bmp: Bitmap? = null
        private var isAddButton = false
        private var isViewed = false
        private var onClickAction: (() -> Unit)? = null

        private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = AndroidUtilities.dpf(2.2f) }
        private val labelPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Theme.colorTextSecondary; typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(11f); textAlign = Paint.Align.CENTER }
        private val plusPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(22f); textAlign = Paint.Align.CENTER }

        /**
         * Ignores the parent's measure specs and always takes the fixed bubble size.
         */
        override fun onMeasure(w: Int, h: Int) { setMeasuredDimension(dp(72f), dp(82f)) }

        fun bindAddMine(onTap: () -> Unit) {
            isAddButton = true; label = "استوری من"; avatarUrl = ApiClient.currentAvatar
            // Uses a memory-cached avatar when available. A blank avatar URL leaves bmp null so
            // the accent fill and "+" are drawn.
            bmp = if (avatarUrl.isNotBlank()) ImageCache.getMemoryCached(avatarUrl, true, 120) else null
            // The async result is applied only if the view is still bound as the add button. A
            // recycled view that now shows a story skips it.
            if (bmp == null && avatarUrl.isNotBlank()) ImageCache.load(avatarUrl, true, 120) { if (isAddButton) { bmp = it; invalidate() } }
            onClickAction = onTap; invalidate()
        }

        fun bindStory(story: StoryDto, onTap: () -> Unit) {
            // Labels are cut to 9 characters. When the author has no avatar, the story's own media
            // URL is used as the image.
            isAddButton = false; label = story.authorName.take(9); avatarUrl = story.authorAvatar ?: story.mediaUrl
            isViewed = story.isViewed
            bmp = ImageCache.getMemoryCached(avatarUrl, true, 120)
            // Mirror of the add-button guard: a late load is applied only while the view is still
            // bound to a story.
            if (bmp == null && avatarUrl.isNotBlank()) ImageCache.load(avatarUrl, true, 120) { if (!isAddButton) { bmp = it; invalidate() } }
            onClickAction = onTap; invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // Geometry: the circle is centred 32dp from the top with a 25dp radius, and the ring
            // is drawn at 28dp. The label baseline lands at 32 + 25 + 18 = 75dp, inside the 82dp
            // height.
            val cx = width * 0.5f; val cy = dpf(32f); val rx = dpf(25f)
            // Ring colour picks border for the add button, muted for viewed stories, and accent
            // for unseen ones.
            ringPaint.color = if (isAddButton) Theme.colorBorder else if (isViewed) Theme.colorTextMuted else Theme.colorAccentLight
            canvas.drawCircle(cx, cy, rx + dpf(3f), ringPaint)
            val b = bmp
            if (b != null) canvas.drawBitmap(b, null, RectF(cx - rx, cy - rx, cx + rx, cy + rx), null)
            else canvas.drawCircle(cx, cy, rx, if (isAddButton) Theme.accentPaint else Theme.surfacePaint)
            if (isAddButton) canvas.drawText("+", cx, cy + dpf(7f), plusPaint)
            canvas.drawText(label, cx, cy + rx + dpf(18f), labelPaint)
        }

        /**
         * Claiming ACTION_DOWN is required for the view to receive the matching ACTION_UP. The tap
         * fires on UP with a haptic click.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) return true
            if (event.action == MotionEvent.ACTION_UP) { AndroidUtilities.hapticClick(this); onClickAction?.invoke(); return true }
            return false
        }
    }

    /**
     * Placeholder drawn when the feed list is empty: two centred text lines a little above the
     * vertical middle.
     */
    private class HomeEmptyWelcomeView(context: Context) : View(context) {
        private val titleP = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Theme.colorTextPrimary; typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(18f); textAlign = Paint.Align.CENTER }
        private val subP = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Theme.colorTextSecondary; typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(13.5f); textAlign = Paint.Align.CENTER }
        /**
         * Title sits at 45% of the height and the subtitle 28dp below it, both centred
         * horizontally.
         */
        override fun onDraw(canvas: Canvas) {
            canvas.drawText("به نژوا خوش آمدید", width * 0.5f, height * 0.45f, titleP)
            canvas.drawText("در حال همگام‌سازی آثار و سفارش‌ها با سرور...", width * 0.5f, height * 0.45f + dpf(28f), subP)
        }
    }

    /**
     * One view drawing a rounded search pill with an AI button inside. A tap is routed by where it
     * lands rather than through separate child views.
     */
    private class SearchTriggerPill(context: Context, private val onSearchClick: () -> Unit, private val onAiClick: () -> Unit) : View(context) {
        private val pillRect = RectF()
        private val hintPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Theme.colorTextSecondary; typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(14f); textAlign = Paint.Align.RIGHT }
        private val aiLabelPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Theme.colorAccentLight; typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(12f); textAlign = Paint.Align.CENTER }
        private val aiRect = RectF()

        /**
         * Takes the full width offered and a fixed 50dp height.
         */
        override fun onMeasure(w: Int, h: Int) { setMeasuredDimension(MeasureSpec.getSize(w), dp(50f)) }
        override fun onDraw(canvas: Canvas) {
            pillRect.set(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRoundRect(pillRect, height * 0.5f, height * 0.5f, Theme.surfaceTranslucentPaint)
            canvas.drawRoundRect(pillRect, height * 0.5f, height * 0.5f, Theme.borderPaint)

            // Draw AI Entry button inside
            aiRect.set(dpf(8f), dpf(7f), dpf(92f), height - dpf(7f))
            // Corner radius of half the height makes both the pill and the AI button fully
            // rounded.
            canvas.drawRoundRect(aiRect, aiRect.height() * 0.5f, aiRect.height() * 0.5f, Theme.accentPillPaint)
            canvas.drawText("تحلیل نقوش AI", aiRect.centerX(), aiRect.centerY() + dpf(4.5f), aiLabelPaint)

            // Hint is right-aligned 22dp from the right edge, on the side opposite the AI button
            // drawn at the left.
            canvas.drawText("جستجوی خیاط، محصول یا سفارش...", width - dpf(22f), height * 0.5f + dpf(5f), hintPaint)
        }
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) return true
            if (event.action == MotionEvent.ACTION_UP) {
                AndroidUtilities.hapticClick(this)
                // aiRect is only set in onDraw, so it is empty before the first draw and any tap
                // then counts as search. Afterwards, taps between x 8dp and 92dp open the AI
                // screen.
                if (aiRect.contains(event.x, event.y)) onAiClick() else onSearchClick()
                return true
            }
            return false
        }
    }

    /**
     * Round floating button that draws "+" or "×" from its expanded flag. The owner sets that flag
     * through setExpanded; a tap only calls onClick.
     */
    private class FabCircleView(context: Context, private val onClick: () -> Unit) : View(context) {
        private var expanded = false
        private val labelP = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(24f); textAlign = Paint.Align.CENTER }
        fun setExpanded(exp: Boolean) { expanded = exp; invalidate() }
        override fun onDraw(canvas: Canvas) {
            // Radius is 48% of the shorter side, e.g. 24dp on the 50dp button, leaving a small
            // margin inside the bounds.
            canvas.drawCircle(width * 0.5f, height * 0.5f, minOf(width, height) * 0.48f, Theme.accentPaint)
            canvas.drawText(if (expanded) "×" else "+", width * 0.5f, height * 0.5f + dpf(8f), labelP)
        }
        /**
         * Same down/up pattern as the other custom views: DOWN is claimed so that UP arrives and
         * triggers onClick.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) return true
            if (event.action == MotionEvent.ACTION_UP) { AndroidUtilities.hapticClick(this); onClick(); return true }
            return false
        }
    }
}
