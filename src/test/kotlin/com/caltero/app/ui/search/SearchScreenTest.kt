package com.caltero.app.ui.search

import com.caltero.app.repository.CalteroRepository
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.ComposeScreen
import com.caltero.app.testing.StubServer
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp")
class SearchScreenTest {

    private val tag = "q" + Random.nextInt(1_000_000, 9_999_999)
    private lateinit var me: StubServer.User

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        me = StubServer.signUp()
    }

    private fun search(): ComposeScreen {
        signIn(me)
        val repo = CalteroRepository(RuntimeEnvironment.getApplication())
        return ComposeScreen { SearchScreen(repo, {}, {}, {}, {}, {}) }
    }

    private fun following(username: String) =
        StubServer.get("users/by_username/$username/", me.access).optBoolean("is_following")

    @Test
    fun emptyQueryShowsShowcasesAndAQuerySplitsResultsIntoTabs() {
        val tailor = StubServer.signUp("${tag}tailor")
        StubServer.post("verification/request/", JSONObject().put("verification_type", "tailor"), tailor.access)
        StubServer.signUp("${tag}user")
        StubServer.upload("posts/", mapOf("caption" to "پیراهن $tag"), "media", "a.jpg", byteArrayOf(1), me.access)
        StubServer.post("products/", JSONObject().put("title", "شال $tag").put("price", 250_000), me.access)

        val screen = search()
        screen.waitFor("سوزنکاران و تاپاوریان مشهور")
        screen.waitFor("پیراهن $tag")

        screen.type(tag)
        screen.waitFor("همه (4)")
        for (tab in listOf("نمونه کارها (1)", "خیاطان (1)", "کاربران (1)", "محصولات (1)")) assertTrue(tab, screen.node(tab) != null)
        screen.click("محصولات (1)")
        screen.waitFor("شال $tag")
        assertNull(screen.node("@${tag}user"))
        screen.click("کاربران (1)")
        screen.waitFor("@${tag}user")
        assertNull(screen.node("شال $tag"))
    }

    @Test
    fun followFromAUserCardAndUnfollowAgain() {
        StubServer.signUp("${tag}user")
        val screen = search()
        screen.type(tag)
        screen.waitFor("@${tag}user")

        screen.click("دنبال کردن")
        screen.until { following("${tag}user") }
        screen.pause(300)
        screen.click("دنبال شده")
        screen.until { !following("${tag}user") }
        screen.pause(300)
        // The unfollow answer (the new state, false) is no failure: the button stays unfollowed.
        assertTrue(screen.node("دنبال کردن") != null)
    }
}
