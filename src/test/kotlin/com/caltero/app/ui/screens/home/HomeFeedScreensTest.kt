package com.caltero.app.ui.screens.home

import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.PostDto
import com.caltero.app.core.pngBytes
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.storage.SyncQueue
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.awaitRequests
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.current
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settle
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapAt
import com.caltero.app.ui.actionbar.texts
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.OutfitFeedCell
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.screens.profile.UserProfileScreen
import com.caltero.app.ui.screens.workspace.pickImage
import java.time.Duration
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFeedScreensTest {

    private fun postBy(user: StubServer.User, caption: String, category: String = "کریشی"): Int =
        StubServer.upload("posts/", mapOf("caption" to caption, "category" to category), "media", "p.png", pngBytes(8, 8), user.access).getInt("id")

    private fun feedOf(activity: LaunchActivity): RecyclerView =
        activity.screen.all<RecyclerView>().first { (it.layoutManager as LinearLayoutManager).orientation == RecyclerView.VERTICAL }

    @Suppress("UNCHECKED_CAST")
    private fun HomeFeedScreen.items() =
        HomeFeedScreen::class.java.getDeclaredField("feedItems").apply { isAccessible = true }.get(this) as List<PostDto>

    private fun OutfitFeedCell.boundId() = (OutfitFeedCell::class.java.getDeclaredField("post").apply { isAccessible = true }.get(this) as PostDto?)?.id

    /** Taps the drawn area [rect] (a field of OutfitFeedCell) of the cell that shows post [id]. */
    private fun LaunchActivity.tapCell(id: Int, rect: String) {
        settleUntil { screen.all<OutfitFeedCell>().any { it.boundId() == id } }
        val cell = screen.all<OutfitFeedCell>().first { it.boundId() == id }
        cell.texts()
        val r = OutfitFeedCell::class.java.getDeclaredField(rect).apply { isAccessible = true }.get(cell) as RectF
        cell.tapAt(r.centerX(), r.centerY())
    }

    private fun tag() = "t" + Random.nextLong(1_000_000_000L, 9_999_999_999L)

    @Test
    fun theFeedPagesInOnScrollAndACategoryTabShowsOnlyItsPosts() {
        StubServer.ensureRunning()
        val tailor = StubServer.signUp()
        val oldest = postBy(tailor, "گلدوزی قدیمی", "گلدوزی")
        val newest = (1..20).map { postBy(tailor, "کریشی $it") }.last()
        signedIn()
        val home = HomeFeedScreen()
        val activity = launch(home)
        // The list pages on a scroll only once its first page is in (a scroll meanwhile is let pass).
        settleUntil { !home.isLoadingPage && CalteroStorage.getPosts().any { it.id == newest } }
        assertTrue(CalteroStorage.getPosts().none { it.id == oldest })

        val feed = feedOf(activity)
        settleUntil {
            feed.scrollBy(0, 5000)
            CalteroStorage.getPosts().any { it.id == oldest }
        }

        // A post the device hasn't cached yet; the second tab is picked while the first one's page is still loading.
        val fresh = postBy(tailor, "گلدوزی تازه", "گلدوزی")
        val tabs = activity.screen.all<HorizontalPillTabs>().first()
        tabs.withText<TextView>("کریشی").performClick()
        tabs.withText<TextView>("گلدوزی").performClick()
        awaitRequests()
        assertTrue(home.items().any { it.id == oldest } && home.items().any { it.id == fresh })
        assertTrue(home.items().all { it.category == "گلدوزی" })
    }

    @Test
    fun aPostIsLikedSavedAndItsAuthorFollowedFromTheFeed() {
        StubServer.ensureRunning()
        val tailor = StubServer.signUp()
        val post = postBy(tailor, "سوزن‌دوزی بلوچ")
        val me = signedIn()
        val activity = launch(HomeFeedScreen())

        activity.tapCell(post, "likeRect")
        activity.tapCell(post, "saveRect")
        assertEquals("در علاقه‌مندی‌ها ذخیره شد", lastToast)
        activity.tapCell(post, "followRect")
        val cached = CalteroStorage.getPosts().first { it.id == post }
        assertTrue(cached.isLiked && cached.isSaved && cached.isAuthorFollowing)

        settleUntil {
            SyncQueue.syncNow()
            val onServer = StubServer.get("posts/$post/", me.access)
            onServer.getBoolean("liked_by_me") && onServer.getBoolean("saved_by_me") &&
                StubServer.get("users/by_username/${tailor.username}/", me.access).getBoolean("is_following")
        }
    }

    @Test
    fun aStoryTappedInTheStripIsViewed() {
        StubServer.ensureRunning()
        val tailor = StubServer.signUp()
        val story = StubServer.upload("stories/", mapOf("caption" to "استوری ${tag()}"), "image", "s.png", pngBytes(8, 8), tailor.access).getInt("id")
        signedIn()
        val activity = launch(HomeFeedScreen())
        settleUntil { CalteroStorage.storiesCache.any { it.id == story } }

        val strip = activity.screen.all<RecyclerView>().first { (it.layoutManager as LinearLayoutManager).orientation == RecyclerView.HORIZONTAL }
        val position = CalteroStorage.storiesCache.indexOfFirst { it.id == story } + 1
        strip.scrollToPosition(position)
        settleUntil { strip.findViewHolderForAdapterPosition(position) != null }
        strip.findViewHolderForAdapterPosition(position)!!.itemView.tap()
        assertTrue(activity.current is StoryViewerScreen)
        settleUntil { StubServer.get("stories/?author=${tailor.username}", tailor.access).getJSONArray("results").getJSONObject(0).getInt("viewers_count") == 1 }
        assertTrue(CalteroStorage.storiesCache.first { it.id == story }.isViewed)

        // The author's profile opened over the viewer stays while the stories wait under it.
        activity.screen.tapAt(activity.screen.width / 2f, AndroidUtilities.statusBarHeight + AndroidUtilities.dpf(30f))
        assertTrue(activity.current is UserProfileScreen)
        // The profile's own load is in first, so none of its answers outlives the test.
        awaitRequests()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6L * CalteroStorage.storiesCache.size))
        assertTrue(activity.current is UserProfileScreen)
    }

    @Test
    fun aPostOpenedFromTheFeedShowsItsCommentsAndTakesAReply() {
        StubServer.ensureRunning()
        val tailor = StubServer.signUp()
        val post = postBy(tailor, "پیراهن سوزن‌دوزی")
        val comment = StubServer.post("comments/", org.json.JSONObject().put("post", post).put("text", "چه زیبا"), StubServer.signUp().access).getInt("id")
        signedIn()
        val activity = launch(HomeFeedScreen())

        activity.tapCell(post, "imageRect")
        assertTrue(activity.current is PostDetailScreen)
        settleUntil { activity.screen.shows("نظرات و پرسش‌های مشتریان") }
        activity.screen.withText<SettingTextCell>("نظرات و پرسش‌های مشتریان").tap()
        assertTrue(activity.current is PostCommentsScreen)
        settleUntil { activity.screen.shows("چه زیبا") }
        activity.screen.withText<SettingTextCell>("چه زیبا").tap()
        activity.screen.all<AtomicInputBox>().single().type("ممنون از لطف شما")
        activity.screen.button("ارسال").tap()
        settleUntil { lastToast == "دیدگاه شما ثبت شد" && activity.screen.shows("ممنون از لطف شما") }
        // The reply is listed right under its comment, marked as a reply.
        val cells = activity.screen.all<SettingTextCell>()
        val reply = cells.indexOfFirst { it.shows("ممنون از لطف شما") }
        assertTrue(cells[reply].shows("↳ ") && cells[reply - 1].shows("چه زیبا"))
        val replies = StubServer.get("comments/$comment/replies/").getJSONArray("results")
        assertEquals("ممنون از لطف شما", replies.getJSONObject(0).getString("text"))
    }

    @Test
    fun aPostWithAnImageIsPublishedFromTheFeedsQuickMenu() {
        val me = signedIn()
        val activity = launch(HomeFeedScreen())
        activity.screen.all<View>().first { it.javaClass.simpleName == "FabCircleView" }.tap()
        activity.screen.withText<TextView>("انتشار پست یا استوری جدید").tap()
        assertTrue(activity.current is CreatePostOrStoryScreen)

        activity.screen.button("انتخاب تصویر").tap()
        activity.pickImage("work.png")
        settleUntil { activity.screen.shows("تصویر انتخاب شد") }
        val caption = "کت شیرازه ${tag()}"
        activity.screen.all<AtomicInputBox>()[0].type(caption)
        activity.screen.button("انتشار روی سرور نژوا").tap()
        settleUntil { activity.current is HomeFeedScreen }
        val mine = StubServer.get("posts/?author=${me.username}").getJSONArray("results").getJSONObject(0)
        assertEquals(caption, mine.getString("caption"))
        assertEquals(1, mine.getJSONArray("media").length())
        assertTrue(CalteroStorage.getPosts().any { it.caption == caption })
    }

    @Test
    fun globalSearchFindsAPostOnTheServerAndOpensIt() {
        StubServer.ensureRunning()
        val word = tag()
        val post = postBy(StubServer.signUp(), "دامن $word")
        signedIn()
        val activity = launch(HomeFeedScreen())
        activity.screen.all<View>().first { it.javaClass.simpleName == "SearchTriggerPill" }.tap()
        assertTrue(activity.current is GlobalSearchScreen)

        activity.screen.all<AtomicInputBox>().single().type(word)
        settleUntil { activity.screen.shows("نمونه کار • دامن $word") }
        activity.screen.withText<SettingTextCell>("نمونه کار • دامن $word").tap()
        assertTrue(activity.current is PostDetailScreen)
        assertEquals(post, (PostDetailScreen::class.java.getDeclaredField("postId").apply { isAccessible = true }.get(activity.current) as Int))
    }
}
