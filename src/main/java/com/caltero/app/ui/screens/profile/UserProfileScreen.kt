/*
 * Builds a user profile screen that shows either the signed-in user's own profile or another
 * user's profile. The screen can be opened by username or as the signed-in user. createView builds
 * the view tree and binds cached or locally assembled data at once, then asks the server for fresh
 * data. Every later update, whether from the fetch, a follow toggle or an avatar upload, goes
 * through bindDetail. bindDetail stores the result in currentDetail, then rebuilds the header,
 * hero, bio, action buttons and the selected tab. The lateinit views exist only when the
 * logged-out own-profile prompt was not shown, so onResume checks the same condition before using
 * them.
 */
package com.caltero.app.ui.screens.profile

import android.content.Context
import android.util.LayoutDirection
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ProfileDetailDto
import com.caltero.app.core.Theme
import com.caltero.app.core.UserRatingDto
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.home.PostDetailScreen
import com.caltero.app.ui.screens.home.SavedOutfitsScreen
import com.caltero.app.ui.screens.home.StoryViewerScreen
import com.caltero.app.ui.screens.chat.OrderChatScreen
import com.caltero.app.ui.screens.measurements.MeasurementProfilesScreen
import com.caltero.app.ui.screens.workspace.CreateCustomOrderScreen
import com.caltero.app.ui.screens.workspace.FraudReportScreen
import com.caltero.app.ui.screens.workspace.SellerProductDetailScreen
import com.caltero.app.ui.screens.auth.PhoneLoginScreen
import com.caltero.app.ui.screens.settings.SettingsScreen
import com.caltero.app.ui.screens.wallet.WalletScreen

/**
 * Screen for one profile, chosen by username or by isSelf. When isSelf is true, or the username is
 * null or blank, it resolves to the signed-in account.
 */
class UserProfileScreen(
    private val username: String? = null,
    private val isSelf: Boolean = false,
) : BaseFragment() {

    /**
     * Assigned only on the signed-in path of createView. Every method that touches it, directly or
     * through bindDetail, must run only after that path.
     */
    private lateinit var headerBar: AtomicHeaderBar
    private lateinit var heroView: ProfileHeroView
    private lateinit var bioText: TextView
    private lateinit var actionsRow: LinearLayout
    private lateinit var tabContentContainer: LinearLayout

    /**
     * Last bound profile, or null before the first bind. Tab rendering, avatar taps and the
     * options menu read this value and do nothing useful without it.
     */
    private var currentDetail: ProfileDetailDto? = null
    /**
     * Selected tab: 0 for posts, 1 for products, and any other value for ratings. It stays as a
     * field so that each rebind redraws the same tab.
     */
    private var selectedTab = 0

    private fun getEffectiveUsername(): String {
        if (isSelf || username.isNullOrBlank()) {
            return ApiClient.currentUsername
        }
        return username.trim().removePrefix("@")
    }

    /**
     * True for isSelf, or when a signed-in user opens their own name in any letter case. A guest
     * viewing someone else's name is never treated as the owner, because the second clause
     * requires authentication.
     */
    private fun isOwnProfile(): Boolean {
        return isSelf || (ApiClient.isAuthenticated() && getEffectiveUsername().equals(ApiClient.currentUsername, ignoreCase = true))
    }

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = LayoutDirection.RTL

            // Only reachable with isSelf true and no session, because the other branch of
            // isOwnProfile needs authentication. In that case the screen shows only a back header
            // and a login prompt.
            if (isOwnProfile() && !ApiClient.isAuthenticated()) {
                addView(AtomicHeaderBar(
                    context = context,
                    title = "پروفایل کاربری",
                    onBack = { finishFragment() }
                ))
                // Prompt body with weight 1 and zero height, so it fills the space under the
                // header and centers its children.
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setPadding(
                        AndroidUtilities.dp(24f),
                        AndroidUtilities.dp(48f),
                        AndroidUtilities.dp(24f),
                        AndroidUtilities.dp(24f)
                    )
                    addView(TextView(context).apply {
                        text = "برای مشاهده پروفایل کاربری، مدیریت سفارش‌ها و تنظیمات وارد حساب نژوا شوید."
                        typeface = AndroidUtilities.fontMedium
                        textSize = 14.5f
                        setTextColor(Theme.colorTextSecondary)
                        gravity = Gravity.CENTER
                        setPadding(0, 0, 0, AndroidUtilities.dp(20f))
                    })
                    addView(PillActionButton(context, "ورود با شماره موبایل", PillActionButton.Style.GRADIENT) {
                        presentFragment(PhoneLoginScreen())
                    }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)))
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
                // A non-local return out of the inline apply, which hands this LinearLayout back
                // as createView's result. It skips every lateinit assignment and the initial load
                // below.
                return this
            }

        // These title and subtitle values are placeholders only. bindDetail overwrites both with
        // the display name and the "@username • city" line as soon as data is bound.
        headerBar = AtomicHeaderBar(
            context = context,
            title = if (isOwnProfile()) "پروفایل من" else "@${getEffectiveUsername()}",
            subtitle = if (isOwnProfile()) "@${getEffectiveUsername()}" else "مشخصات و نمونه کارها",
            leftActionText = if (isOwnProfile()) "تنظیمات" else "گزینه‌ها",
            onBack = { finishFragment() },
            onAction = {
                if (isOwnProfile()) {
                    presentFragment(SettingsScreen())
                } else {
                    showOtherOptionsMenu(context)
                }
            }
        )
        addView(headerBar)

        val scroll = ScrollView(context)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Bottom padding adds the navigation bar height, so the last tab row can scroll clear
            // of the system bar.
            setPadding(0, 0, 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(32f))
        }

        heroView = ProfileHeroView(
            context = context,
            onAvatarClick = {
                val detail = currentDetail
                if (detail != null && detail.stories.isNotEmpty()) {
                    presentFragment(StoryViewerScreen(detail.stories, 0))
                } else if (isOwnProfile()) {
                    pickAndUploadAvatar(context)
                } else if (detail != null) {
                    val avatarUrl = detail.user?.avatarUrl?.takeIf { it.isNotBlank() }
                    if (avatarUrl != null) {
                        LaunchActivity.openMediaViewer(avatarUrl, detail.user.displayName, "@${detail.user.username}")
                    }
                }
            },
            onFollowersClick = {
                val detail = currentDetail
                val userId = detail?.user?.id ?: 0
                if (userId > 0) {
                    presentFragment(FollowListScreen(userId, "followers", "دنبال‌کنندگان"))
                }
            },
            onFollowingClick = {
                val detail = currentDetail
                val userId = detail?.user?.id ?: 0
                if (userId > 0) {
                    presentFragment(FollowListScreen(userId, "following", "دنبال‌شوندگان"))
                }
            }
        )
        content.addView(heroView)

        bioText = TextView(context).apply {
            typeface = AndroidUtilities.fontRegular
            textSize = 13.5f
            setTextColor(Theme.colorTextSecondary)
            setPadding(AndroidUtilities.dp(18f), AndroidUtilities.dp(4f), AndroidUtilities.dp(18f), AndroidUtilities.dp(12f))
        }
        content.addView(bioText)

        actionsRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
        }
        content.addView(actionsRow)

        if (isOwnProfile()) {
            // Wallet row
            val walletCell = SettingTextCell(context).apply {
                // The balance comes from the wallet cache once, when the view is built. bindDetail
                // never updates this cell.
                bind("کیف‌پول من", AndroidUtilities.formatRialAsToman(CalteroStorage.walletSummaryCache.balanceRial))
                setOnClickListener {
                    presentFragment(WalletScreen())
                }
            }
            content.addView(walletCell)

            // Edit Profile Image & Info Row
            content.addView(SettingTextCell(context).apply {
                bind("تغییر عکس پروفایل، نام و بیو", "ویرایش مشخصات")
                setOnClickListener {
                    showSelfEditMenu(context)
                }
            })

            // Measurements & addresses
            content.addView(SettingTextCell(context).apply {
                bind("آدرس‌ها و اندازه‌های بدنی", "ثبت آدرس پستی و سایز دوخت")
                setOnClickListener {
                    BottomSheet(
                        context = context,
                        title = "اطلاعات ارسال و سایز",
                        items = listOf(
                            BottomSheet.SheetItem("آدرس‌های ارسال من", "مدیریت نشانی و کدپستی"),
                            BottomSheet.SheetItem("پروفیل اندازه‌های بدنی", "مدیریت سایز سینه، کمر، آستین")
                        ),
                        onItemClick = { index ->
                            if (index == 0) {
                                presentFragment(UserAddressesScreen())
                            } else {
                                presentFragment(MeasurementProfilesScreen())
                            }
                        }
                    ).show()
                }
            })

            // Tailor Verification / Premium Membership
            content.addView(SettingTextCell(context).apply {
                bind("احراز هویت خیاط / فروشنده و عضویت ویژه", "تیک تایید و امکانات حرفه‌ای")
                setOnClickListener {
                    BottomSheet(
                        context = context,
                        title = "ارتقا و احراز هویت",
                        items = listOf(
                            BottomSheet.SheetItem("درخواست احراز هویت رسمی (تیک تایید)", "خیاط یا فروشنده رسمی شوید", true),
                            BottomSheet.SheetItem("اشتراک پریمیوم نژوا", "نشان آبی و افزایش بازدید", true),
                            BottomSheet.SheetItem("ذخیره‌شده‌های من")
                        ),
                        onItemClick = { index ->
                            when (index) {
                                0 -> presentFragment(TailorVerificationRequestScreen())
                                1 -> presentFragment(PremiumSubscriptionScreen())
                                2 -> presentFragment(SavedOutfitsScreen())
                            }
                        }
                    ).show()
                }
            })
        }

        val tabs = HorizontalPillTabs(
            context = context,
            items = listOf("نمونه کارها", "فروشگاه", "امتیازات"),
            onSelect = { index ->
                selectedTab = index
                renderProfileTabs(context)
            }
        )
        content.addView(tabs)

        tabContentContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        content.addView(tabContentContainer)

        scroll.addView(content)
        // Zero height with weight 1 gives the scroll view all the height left under the header
        // bar.
        addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        }

        // Initial load
        val uname = getEffectiveUsername()
        // Binding synchronously from the stored server copy, or from data built out of the local
        // caches, shows content before the network call in refreshFromServer returns.
        val cached = CalteroStorage.getProfileDetailCached(uname)
        bindDetail(context, cached ?: buildFallbackDetail(uname))
        refreshFromServer(context, uname)

        return root
    }

    /**
     * Assembles a profile only from local caches: the stored user plus cached posts, products and
     * stories whose author or seller matches uname in any case. Post and product counts are the
     * cached list sizes. Recent ratings are always empty, so the ratings tab shows its empty label
     * until server data arrives.
     */
    private fun buildFallbackDetail(uname: String): ProfileDetailDto {
        val baseUser = CalteroStorage.getProfileByUsername(uname)
        val posts = CalteroStorage.postsCache.filter { it.authorUsername.equals(uname, ignoreCase = true) }
        val products = CalteroStorage.productsCache.filter { it.sellerUsername.equals(uname, ignoreCase = true) }
        val ownProfile = isOwnProfile()
        val following = baseUser.isFollowing
        val followersCount = baseUser.followersCount
        val followingCount = baseUser.followingCount
        val postsCount = posts.size
        val productsCount = products.size
        val completedOrders = baseUser.completedOrdersCount
        val activeOrders = baseUser.activeOrdersCount
        val totalOrders = baseUser.totalOrdersCount
        val rating = baseUser.rating
        val ratingsCount = baseUser.ratingsCount
        val stories = CalteroStorage.storiesCache.filter { it.authorUsername.equals(uname, ignoreCase = true) }
        val recentRatings: List<UserRatingDto> = emptyList()
        return ProfileDetailDto(
            baseUser,
            ownProfile,
            following,
            followersCount,
            followingCount,
            postsCount,
            productsCount,
            completedOrders,
            activeOrders,
            totalOrders,
            rating,
            ratingsCount,
            posts,
            products,
            stories,
            recentRatings,
        )
    }

    private fun refreshFromServer(context: Context, uname: String) {
        // A blank name, as for a guest with no current username, skips the request entirely.
        if (uname.isBlank()) return
        // On success the raw response is saved before parsing, so the next createView for this
        // name finds it through getProfileDetailCached.
        ApiClient.fetchProfile(uname) { result ->
            result.fold(
                onSuccess = { data ->
                    CalteroStorage.saveProfileDetailJson(uname, data)
                    val parsed = ApiClient.parseProfileDetailDto(data)
                    bindDetail(context, parsed)
                },
                onFailure = { error ->
                    if (currentDetail?.posts?.isEmpty() == true) {
                        showToast(context, error.message ?: "خطا در بارگذاری پروفایل")
                    }
                }
            )
        }
    }

    /**
     * Single entry point for showing a profile. Each call replaces currentDetail and redraws every
     * dependent view, so calling it again with a copied detail is how partial updates are applied.
     */
    private fun bindDetail(context: Context, detail: ProfileDetailDto) {
        currentDetail = detail
        val user = detail.user
        headerBar.title = user.displayName
        // City is appended only when non-blank, for example "@tailor1 • Shiraz" or just
        // "@tailor1".
        headerBar.subtitle = "@${user.username}" + if (user.city.isNotBlank()) " • ${user.city}" else ""
        // Forces a redraw after the title and subtitle change.
        headerBar.invalidate()

        heroView.bind(
            user = user,
            followers = detail.statsFollowers,
            following = detail.statsFollowing,
            posts = detail.statsPosts,
            hasStories = detail.stories.isNotEmpty()
        )

        // Added only when at least one rating exists. Both the rating and the count are converted
        // to Persian digits.
        val ratingLine = if (detail.ratingsCount > 0) {
            " • امتیاز ${AndroidUtilities.toPersianDigits(detail.rating.toString())} (${AndroidUtilities.toPersianDigits(detail.ratingsCount.toString())} نظر)"
        } else ""

        val ordersLine = if (detail.completedOrders > 0) {
            " • ${AndroidUtilities.toPersianDigits(detail.completedOrders.toString())} سفارش موفق"
        } else ""

        // Province, city and last-seen are joined by bullets after dropping blank ones, and the
        // rating and order suffixes follow. With province "A", a blank city and last-seen "B", the
        // first part is "A • B".
        val metaLine = listOf(user.province, user.city, user.lastSeenLabel)
            .filter { it.isNotBlank() }
            .joinToString(" • ") + ratingLine + ordersLine

        // The bio and the meta line go on separate lines, and a blank part is left out. If both
        // are blank, the text view is hidden rather than left as empty space.
        val bioValue = listOf(user.bio, metaLine).filter { it.isNotBlank() }.joinToString("\n")
        bioText.text = bioValue
        bioText.visibility = if (bioValue.isNotBlank()) View.VISIBLE else View.GONE

        bindActionButtons(context, detail)
        renderProfileTabs(context)
    }

    private fun bindActionButtons(context: Context, detail: ProfileDetailDto) {
        // The row is cleared first because bindDetail runs many times, and each run would
        // otherwise append another set of buttons.
        actionsRow.removeAllViews()
        val user = detail.user

        // Either the server's isMe flag or the local ownership check is enough to show the owner's
        // edit buttons.
        if (detail.isMe || isOwnProfile()) {
            actionsRow.addView(PillActionButton(context, "تغییر عکس پروفایل", PillActionButton.Style.SURFACE) {
                pickAndUploadAvatar(context)
            }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(44f), 1f).apply {
                leftMargin = AndroidUtilities.dp(6f)
            })
            actionsRow.addView(PillActionButton(context, "ویرایش پروفایل", PillActionButton.Style.ACCENT) {
                presentFragment(EditNameScreen())
            }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(44f), 1f).apply {
                rightMargin = AndroidUtilities.dp(6f)
            })
        } else {
            // Captured at build time. The click handler uses it to set the button label and, for
            // the toggle, as the fallback for the new state.
            val isFollowing = detail.isFollowing
            actionsRow.addView(PillActionButton(
                context = context,
                label = if (isFollowing) "دنبال شده" else "دنبال کردن",
                style = if (isFollowing) PillActionButton.Style.SURFACE else PillActionButton.Style.ACCENT
            ) {
                LaunchActivity.requireAuth {
                    ApiClient.toggleFollowUser(user.username) { result ->
                        result.fold(
                            onSuccess = { data ->
                                val nextFollowing = data.optBoolean("following", !isFollowing)
                                val nextFollowers = data.optIntSafe("followers_count", detail.statsFollowers)
                                val updatedUser = user.copy(isFollowing = nextFollowing, followersCount = nextFollowers)
                                bindDetail(context, detail.copy(user = updatedUser, isFollowing = nextFollowing, statsFollowers = nextFollowers))
                            },
                            onFailure = { error ->
                                showToast(context, error.message ?: "خطا")
                            }
                        )
                    }
                }
            }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(44f), 1f).apply {
                leftMargin = AndroidUtilities.dp(5f)
            })

            actionsRow.addView(PillActionButton(context, "پیام", PillActionButton.Style.SURFACE) {
                LaunchActivity.requireAuth {
                    // The returned dialog is written to local storage before its room opens, which
                    // lets the chat screen find it by roomId.
                    ApiClient.openChatRoom(user.id, user.username) { result ->
                        result.fold(
                            onSuccess = { dialog ->
                                CalteroStorage.saveDialogs(listOf(dialog), false)
                                presentFragment(OrderChatScreen(dialog.roomId))
                            },
                            onFailure = { error ->
                                showToast(context, error.message ?: "خطا در باز کردن گفتگو")
                            }
                        )
                    }
                }
            }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(44f), 0.8f).apply {
                leftMargin = AndroidUtilities.dp(5f)
            })

            // Opens a custom order with this profile's username preselected as the tailor, after
            // requireAuth.
            actionsRow.addView(PillActionButton(context, "سفارش", PillActionButton.Style.GRADIENT) {
                LaunchActivity.requireAuth {
                    presentFragment(
                        CreateCustomOrderScreen(
                            preselectedTailor = user.username
                        )
                    )
                }
            }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(44f), 0.9f))
        }
    }

    private fun renderProfileTabs(context: Context) {
        tabContentContainer.removeAllViews()
        // The container is cleared before the null check, so with no detail the tab area stays
        // empty.
        val detail = currentDetail ?: return

        when (selectedTab) {
            0 -> {
                if (detail.posts.isEmpty()) {
                    tabContentContainer.addView(emptyTabLabel(context, "هنوز نمونه کاری منتشر نشده است."))
                } else {
                    detail.posts.forEach { post ->
                        tabContentContainer.addView(SettingTextCell(context).apply {
                            bind(
                                title = post.caption.ifBlank { post.category }.take(46),
                                value = "${post.relativeTime} • ${AndroidUtilities.toPersianDigits(post.likesCount.toString())} پسند"
                            )
                            setOnClickListener {
                                presentFragment(PostDetailScreen(post.id, post))
                            }
                        })
                    }
                }
            }
            1 -> {
                if (detail.products.isEmpty()) {
                    tabContentContainer.addView(emptyTabLabel(context, "هنوز محصول فعالی در فروشگاه نیست."))
                } else {
                    detail.products.forEach { product ->
                        tabContentContainer.addView(SettingTextCell(context).apply {
                            bind(
                                title = product.title,
                                value = AndroidUtilities.formatRialAsToman(product.price)
                            )
                            setOnClickListener {
                                presentFragment(SellerProductDetailScreen(product.id))
                            }
                        })
                    }
                }
            }
            else -> {
                if (detail.recentRatings.isEmpty()) {
                    tabContentContainer.addView(emptyTabLabel(context, "هنوز امتیاز و دیدگاه ثبت‌شده‌ای وجود ندارد."))
                } else {
                    detail.recentRatings.forEach { rating ->
                        val stars = "★".repeat(rating.score.coerceIn(1, 5))
                        tabContentContainer.addView(SettingTextCell(context).apply {
                            // Falls back to the craft type when the comment is blank.
                            bind("${rating.customerName} ($stars)", rating.comment.ifBlank { rating.craftType })
                        })
                    }
                }
            }
        }
    }

    /**
     * Centered, muted placeholder used by each tab when its list is empty.
     */
    private fun emptyTabLabel(context: Context, msg: String): TextView {
        return TextView(context).apply {
            text = msg
            typeface = AndroidUtilities.fontRegular
            textSize = 13.5f
            setTextColor(Theme.colorTextMuted)
            gravity = Gravity.CENTER
            setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(36f), AndroidUtilities.dp(24f), AndroidUtilities.dp(36f))
        }
    }

    private fun pickAndUploadAvatar(context: Context) {
        // Picks one image. An empty selection returns without a toast or upload.
        LaunchActivity.pickMedia("image/*", false) { files ->
            val file = files.firstOrNull() ?: return@pickMedia
            showToast(context, "در حال آپلود تصویر پروفایل...")
            // Sends no text fields, only the file. On success it refetches the profile so the hero
            // shows the new avatar.
            ApiClient.updateMeProfile(emptyMap(), file) { result ->
                result.fold(
                    onSuccess = {
                        showToast(context, "تصویر پروفایل به‌روزرسانی شد")
                        refreshFromServer(context, getEffectiveUsername())
                    },
                    onFailure = { error ->
                        showToast(context, error.message ?: "خطا در آپلود آواتار")
                    }
                )
            }
        }
    }

    private fun showSelfEditMenu(context: Context) {
        BottomSheet(
            context = context,
            title = "ویرایش پروفایل من",
            items = listOf(
                BottomSheet.SheetItem("تغییر تصویر پروفایل (آواتار)", "", true, false),
                BottomSheet.SheetItem("ویرایش نام، نام کارگاه، شهر و استان"),
                BottomSheet.SheetItem("ویرایش نام کاربری (@username)"),
                BottomSheet.SheetItem("ویرایش بیوگرافی و معرفی"),
                BottomSheet.SheetItem("تغییر شماره موبایل")
            ),
            onItemClick = { index ->
                when (index) {
                    0 -> pickAndUploadAvatar(context)
                    1 -> presentFragment(EditNameScreen())
                    2 -> presentFragment(EditUsernameScreen())
                    3 -> presentFragment(EditBioScreen())
                    4 -> presentFragment(ChangePhoneScreen())
                }
            }
        ).show()
    }

    private fun showOtherOptionsMenu(context: Context) {
        // Does nothing until a profile has been bound, because the sheet title and both actions
        // need the user's id, name and username.
        val detail = currentDetail ?: return
        val user = detail.user ?: return
        BottomSheet(
            context = context,
            title = user.displayName,
            items = listOf(
                BottomSheet.SheetItem("ثبت امتیاز و نظر درباره این خیاط", "", true, false),
                BottomSheet.SheetItem("گزارش تخلف یا سوءاستفاده", "", false, true)
            ),
            onItemClick = { index ->
                when (index) {
                    0 -> {
                        // Both actions go through requireAuth, so a guest is sent through sign-in
                        // before rating or reporting.
                        LaunchActivity.requireAuth {
                            presentFragment(QuickRateTailorScreen(user.id, user.displayName))
                        }
                    }
                    1 -> {
                        LaunchActivity.requireAuth {
                            presentFragment(FraudReportScreen(user.username))
                        }
                    }
                }
            }
        ).show()
    }

    override fun onResume() {
        super.onResume()
        // Mirrors the guard in createView. In the guest own-profile case the views were never
        // created, and bindDetail would touch uninitialized lateinit fields.
        if (isOwnProfile() && !ApiClient.isAuthenticated()) {
            return
        }
        // Without a built view there is no context to bind into, so the refresh is skipped.
        val context = fragmentView?.context ?: return
        val uname = getEffectiveUsername()
        refreshFromServer(context, uname)
    }
}
