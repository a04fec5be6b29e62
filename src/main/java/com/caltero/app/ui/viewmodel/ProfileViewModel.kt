package com.caltero.app.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Post
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.common.optCleanString
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// ═════════════════════════════════════════════════════════════════
// Profile ViewModel
// ═════════════════════════════════════════════════════════════════
class ProfileViewModel(
    internal val repository: CalteroRepository,
    private val currentUserId: Int?
) : BaseViewModel<ProfileState, ProfileEvent, ProfileEffect>() {

    internal var _currentUser: User? = null
    private var _isOwnProfile: Boolean = false
    internal var _posts: List<Post> = emptyList()
    internal var _followers: List<User> = emptyList()
    internal var _following: List<User> = emptyList()
    private var _currentTab: ProfileTab = ProfileTab.Posts

    override fun initialState(): ProfileState = ProfileState.Loading(false)

    override fun reduce(state: ProfileState, event: ProfileEvent): ProfileState {
        return when (event) {
            is ProfileEvent.LoadProfile -> {
                _isOwnProfile = event.isOwnProfile
                loadProfile(event.username, event.isOwnProfile)
                // The own-profile flag is stored before loading, so that refreshes and
                // updateLoadedState reuse it.
                ProfileState.Loading(event.isOwnProfile)
            }
            is ProfileEvent.LoadPosts -> { loadPosts(event.userId); state }
            is ProfileEvent.LoadFollowers -> { loadFollowers(event.userId); state }
            is ProfileEvent.LoadFollowing -> { loadFollowing(event.userId); state }
            is ProfileEvent.ToggleFollow -> {
                toggleFollow(event.userId, event.isCurrentlyFollowing)
                // Optimistic update: the follower count and follow flag change at once, before
                // toggleFollow's request returns, and a failed request does not roll them back
                // here. With no profile loaded, update is null and the state reports zero
                // followers.
                val update = _currentUser?.copy(followersCount = _currentUser!!.followersCount + if (event.isCurrentlyFollowing) -1 else 1, isFollowing = !event.isCurrentlyFollowing)
                if (update != null) _currentUser = update
                ProfileState.FollowStateChanged(!event.isCurrentlyFollowing, update?.followersCount ?: 0)
            }
            is ProfileEvent.UpdateProfile -> {
                updateProfile(event)
                ProfileState.UpdatingProfile
            }
            is ProfileEvent.SwitchTab -> {
                _currentTab = event.tab
                when (event.tab) {
                    // A tab switch before any profile has loaded requests user id 0.
                    ProfileTab.Posts -> loadPosts(_currentUser?.id ?: 0)
                    ProfileTab.Followers -> loadFollowers(_currentUser?.id ?: 0)
                    ProfileTab.Following -> loadFollowing(_currentUser?.id ?: 0)
                    else -> {}
                }
                state
            }
            is ProfileEvent.RefreshProfile -> { loadProfile(null, _isOwnProfile); state }
        }
    }

    internal fun loadProfile(username: String?, isOwnProfile: Boolean) {
        viewModelScope.launch {
            // The public endpoint is used only for another user's profile with a known username.
            // RefreshProfile passes a null username, so a refresh always takes the own-profile
            // branch, even on someone else's profile.
            if (!isOwnProfile && username != null) {
                // Fetch public profile
                repository.api.getUserByUsername(username, object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        val user = parseUser(result)
                        _currentUser = user
                        // is_following is read from the raw response for the Loaded state,
                        // although parseUser also copies it into the user.
                        val isFollowing = result.optBoolean("is_following", false)
                        // Posts are requested before the Loaded state is set. If they return
                        // first, updateLoadedState finds no Loaded state and drops them until the
                        // next update.
                        loadPosts(user.id)
                        setState(ProfileState.Loaded(user, isOwnProfile = false, isFollowing = isFollowing))
                    }
                    // The retry lambda repeats the same request with the original arguments.
                    override fun onError(error: String) { setState(ProfileState.Error(error) { loadProfile(username, isOwnProfile) }) }
                })
            } else {
                // Fetch own profile
                repository.api.getCurrentUserProfile(object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        val user = parseUser(result)
                        _currentUser = user
                        loadPosts(user.id)
                        setState(ProfileState.Loaded(user, isOwnProfile = true))
                    }
                    override fun onError(error: String) { setState(ProfileState.Error(error) { loadProfile(username, isOwnProfile) }) }
                })
            }
        }
    }

    internal fun loadPosts(userId: Int) {
        viewModelScope.launch {
            repository.api.getUserPosts(userId, object : CalteroApiClient.Callback<JSONArray> {
                override fun onSuccess(result: JSONArray) {
                    // Array entries that are not JSON objects are skipped, so the list can be
                    // shorter than the array.
                    _posts = buildList {
                        for (i in 0 until result.length()) {
                            result.optJSONObject(i)?.let { p ->
                                val user = p.optJSONObject("user")
                                add(Post(
                                    id = p.optInt("id"),
                                    slug = p.optString("slug", "NZ-${p.optInt("id")}"),
                                    caption = p.optString("caption", ""),
                                    image = p.optString("image", ""),
                                    video = p.optString("video", ""),
                                    isVideo = p.optBoolean("is_video", false),
                                    category = p.optString("category", "dastdoz"),
                                    userName = user?.optString("username") ?: "کاربر",
                                    userAvatar = user?.optString("avatar", "") ?: "",
                                    isTailorVerified = user?.optBoolean("is_tailor_verified", false) ?: false,
                                    likesCount = p.optInt("likes_count", 0),
                                    savesCount = p.optInt("saves_count", 0),
                                    isLiked = p.optBoolean("is_liked", false),
                                    isSaved = p.optBoolean("is_saved", false),
                                    createdAt = p.optString("created_at", "")
                                ))
                            }
                        }
                    }
                    updateLoadedState()
                }
                // Load failures are silent: the previous lists stay in place and no error state or
                // effect is emitted. The follower and following loaders behave the same way.
                override fun onError(error: String) {}
            })
        }
    }

    private fun loadFollowers(userId: Int) {
        viewModelScope.launch {
            repository.api.getFollowers(userId, object : CalteroApiClient.Callback<JSONArray> {
                override fun onSuccess(result: JSONArray) {
                    _followers = buildList { for (i in 0 until result.length()) result.optJSONObject(i)?.let { add(parseUser(it)) } }
                    updateLoadedState()
                }
                override fun onError(error: String) {}
            })
        }
    }

    private fun loadFollowing(userId: Int) {
        viewModelScope.launch {
            repository.api.getFollowing(userId, object : CalteroApiClient.Callback<JSONArray> {
                override fun onSuccess(result: JSONArray) {
                    _following = buildList { for (i in 0 until result.length()) result.optJSONObject(i)?.let { add(parseUser(it)) } }
                    updateLoadedState()
                }
                override fun onError(error: String) {}
            })
        }
    }

    internal fun updateLoadedState() {
        val user = _currentUser ?: return
        // Only a Loaded state is rebuilt. Lists that arrive while the screen shows Loading, Error
        // or another state are stored in the fields but not shown until a later refresh.
        // isFollowing is carried over from the current state, not from the stored user.
        val current = state.value as? ProfileState.Loaded ?: return
        setState(ProfileState.Loaded(
            user = user, posts = _posts, followers = _followers, following = _following,
            isOwnProfile = _isOwnProfile, isFollowing = current.isFollowing, currentTab = _currentTab
        ))
    }

    private fun toggleFollow(userId: Int, isCurrentlyFollowing: Boolean) {
        viewModelScope.launch {
            repository.toggleFollowUser(userId, isCurrentlyFollowing) { success, error ->
                if (!success) {
                    // When the repository gives no error message, a fixed fallback text is shown.
                    emitEffect(ProfileEffect.ShowToast(error ?: "خطا در انجام عملیات", isError = true))
                    emitEffect(ProfileEffect.HapticFeedback(HapticType.Error))
                } else {
                    emitEffect(ProfileEffect.HapticFeedback(HapticType.Success))
                }
            }
        }
    }

    private fun updateProfile(event: ProfileEvent.UpdateProfile) {
        viewModelScope.launch {
            // Only fields that are not null are sent, so a null field leaves that server value
            // unchanged, while an empty string is sent and overwrites it.
            val body = JSONObject().apply {
                event.businessName?.let { put("business_name", it) }
                event.bio?.let { put("bio", it) }
                event.city?.let { put("city", it) }
                event.province?.let { put("province", it) }
                event.isPrivate?.let { put("is_private", it) }
                event.twoFactorEnabled?.let { put("two_factor_enabled", it) }
                event.twoFactorCode?.let { put("two_factor_code", it) }
            }
            repository.api.updateProfile(body, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val updatedUser = parseUser(result)
                    _currentUser = updatedUser
                    // The state becomes ProfileUpdated rather than Loaded, so list updates that
                    // arrive afterwards are ignored by updateLoadedState.
                    setState(ProfileState.ProfileUpdated(updatedUser))
                    emitEffect(ProfileEffect.ShowToast("پروفایل به\u200cروزرسانی شد"))
                    emitEffect(ProfileEffect.HapticFeedback(HapticType.Success))
                }
                override fun onError(error: String) {
                    emitEffect(ProfileEffect.ShowToast(error, isError = true))
                    emitEffect(ProfileEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    /**
     * Missing keys fall back to defaults: the id becomes 0, numeric counts become 0 and flags
     * become false. First and last names are always empty here. The post count comes from
     * "total_posts", and createdAt comes from "date_joined".
     */
    internal fun parseUser(o: JSONObject): User = User(
        id = o.optInt("id"),
        username = o.optCleanString("username"),
        phone = o.optCleanString("phone", ""),
        firstName = "",
        lastName = "",
        avatar = o.optCleanString("avatar", ""),
        bio = o.optCleanString("bio", ""),
        isVerified = o.optBoolean("is_verified", false),
        isTailorVerified = o.optBoolean("is_tailor_verified", false),
        isSellerVerified = o.optBoolean("is_seller_verified", false),
        isPremium = o.optBoolean("is_premium", false),
        isPrivate = o.optBoolean("is_private", false),
        accountType = o.optCleanString("account_type", "customer"),
        businessName = o.optCleanString("business_name", ""),
        walletBalance = o.optInt("wallet_balance", 0),
        rating = o.optDouble("rating", 0.0).toFloat(),
        ratingsCount = o.optInt("ratings_count", 0),
        successfulOrdersCount = o.optInt("successful_orders_count", 0),
        followersCount = o.optInt("followers_count", 0),
        followingCount = o.optInt("following_count", 0),
        postsCount = o.optInt("total_posts", 0),
        city = o.optCleanString("city", ""),
        province = o.optCleanString("province", ""),
        isFollowing = o.optBoolean("is_following", false),
        isOnline = o.optBoolean("is_online", false),
        createdAt = o.optCleanString("date_joined", "")
    )
    override fun handleEffect(effect: ProfileEffect) {}
}
