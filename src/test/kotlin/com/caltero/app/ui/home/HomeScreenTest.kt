package com.caltero.app.ui.home

import android.content.Intent
import com.caltero.app.StoryViewerActivity
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.ComposeScreen
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.common.StoryViewerState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp")
class HomeScreenTest {

    private lateinit var me: StubServer.User
    private val tag = "h" + Random.nextInt(1_000_000, 9_999_999)

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        me = StubServer.signUp()
    }

    private fun post(user: StubServer.User, caption: String, category: String) =
        StubServer.upload("posts/", mapOf("caption" to caption, "category" to category), "media", "a.jpg", byteArrayOf(1, 2, 3), user.access)

    private fun home(): ComposeScreen {
        signIn(me)
        val repo = CalteroRepository(RuntimeEnvironment.getApplication())
        return ComposeScreen {
            HomeScreen(repo, {}, { _, _, _ -> }, {}, {}, {}, {}, {}, {}, {}, {})
        }
    }

    @Test
    fun feedFiltersByCategoryOpensStoriesAndLikes() {
        val kreshi = post(me, "کریشی $tag", "کریشی")
        post(me, "سرتوپ $tag", "dastdoz")
        val teller = StubServer.signUp()
        repeat(2) { StubServer.upload("stories/", mapOf("caption" to "استوری $it"), "image", "s.jpg", byteArrayOf(1), teller.access) }

        val screen = home()
        screen.waitFor("سرتوپ $tag")
        screen.click("کریشی")
        screen.until { screen.node("سرتوپ $tag") == null }
        val caption = screen.waitFor("کریشی $tag")

        // Liking reaches the server; the heart toggles at once.
        screen.clickAbove("پسندیدن", caption)
        screen.until {
            StubServer.get("posts/${kreshi.getInt("id")}/", me.access).optBoolean("is_liked")
        }

        // The teller's two stories make one ring; it opens the viewer at the first unseen story.
        screen.click(teller.username)
        val started = shadowOf(screen.activity).nextStartedActivity
        assertEquals(StoryViewerActivity::class.java.name, started.component!!.className)
        val opened = StoryViewerState.storiesList[StoryViewerState.initialStoryIndex]
        assertEquals(teller.username, opened.username)
        assertEquals(2, StoryViewerState.storiesList.count { it.username == teller.username })
    }

    @Test
    fun ownPostIsSharedAndDeletedFromItsOptions() {
        val mine = post(me, "نمونه $tag", "dastdoz")
        val screen = home()

        screen.clickAbove("گزینه‌ها", screen.waitFor("نمونه $tag"))
        screen.click("اشتراک\u200Cگذاری پست")
        val chooser = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("نمونه $tag"))

        screen.clickAbove("گزینه‌ها", screen.waitFor("نمونه $tag"))
        screen.click("حذف این اثر")
        screen.until { ShadowToast.getTextOfLatestToast() == "حذف پست با موفقیت انجام شد" }
        assertNull(screen.node("نمونه $tag"))
        val left = StubServer.get("posts/?author=${me.id}").getJSONArray("results")
        assertTrue((0 until left.length()).none { left.getJSONObject(it).getInt("id") == mine.getInt("id") })
    }
}
