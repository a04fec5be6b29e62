package com.caltero.app.ui.theme

import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.caltero.app.models.Post
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalteroUiUxTest {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private fun show(content: @Composable () -> Unit) {
        activity.setContent { CalteroTheme(content = content) }
        settle { true }
    }

    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        do shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) while (!done() && System.currentTimeMillis() < deadline)
    }

    private fun nodes(): List<SemanticsNode> {
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        return (composeView.getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun click(label: String) = nodes().first { label in it.texts() && SemanticsActions.OnClick in it.config }
        .config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun themeModeGivesCalteroUiUxItsPaletteAndIsKept() {
        CalteroThemeController.setThemeMode(activity, "light")
        var bg: Color? = null
        show { bg = CalteroUiUx.bg }
        assertEquals(CalteroLightPalette.bg, bg)

        CalteroThemeController.toggleTheme(activity)
        settle { bg == CalteroDarkPalette.bg }
        assertEquals(CalteroDarkPalette.bg, bg)
        val prefs = activity.getSharedPreferences("caltero_appearance_prefs", 0)
        assertEquals("dark", prefs.getString("theme_mode", null))
    }

    @Test
    fun postCardShowsAuthorAndCaptionAndReportsItsActions() {
        val post = Post(id = 7, slug = "p7", caption = "پیراهن بلوچی دست‌دوز", imageUrl = "", authorUsername = "sara", authorName = "سارا")
        val actions = mutableListOf<String>()
        show {
            CalteroPostCardUiUx(
                post,
                onTrigger = { action, p -> actions += "$action:${p.id}" },
                onNavigateUserProfile = { actions += "profile:$it" },
                onNavigateNewOrder = {},
            )
        }
        val texts = nodes().flatMap { it.texts() }
        assert("سارا" in texts && post.caption in texts) { texts }

        click("پسندیدن")
        click("سارا")
        click(post.caption)
        assertEquals(listOf("like:7", "profile:sara", "open:7"), actions)
    }

    @Test
    fun categoryChipReportsItsCategory() {
        var selected = "همه"
        show { CalteroFilterChipsUiUx(listOf("همه", "کریشی", "گلدوزی"), selected) { selected = it } }
        click("کریشی")
        assertEquals("کریشی", selected)
    }
}
