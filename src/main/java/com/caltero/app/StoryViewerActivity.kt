package com.caltero.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import com.caltero.app.core.StoryDto
import com.caltero.app.models.Story
import com.caltero.app.ui.actionbar.ActionBarLayout
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.common.StoryViewerState

/**
 * The story viewer HomeScreen opens after filling [StoryViewerState]: an ActionBarLayout whose
 * root is the fragment viewer, handed the stories as core.StoryDto.
 *
 * The fragment viewer is ui/screens/home/StoryViewerScreen, which is not in the build yet (it opens
 * the fragment profile and custom-order screens); where it is built, [viewer] is set to it. Until
 * then the activity closes at once.
 */
class StoryViewerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = viewer?.invoke(StoryViewerState.storiesList.map(::storyDto), StoryViewerState.initialStoryIndex)
        if (root == null) {
            finish()
            return
        }
        val layout = ActionBarLayout(this)
        setContentView(layout)
        layout.setRootFragment(root)
        onBackPressedDispatcher.addCallback(this) { if (!layout.onBackPressed()) finish() }
    }

    companion object {
        /** Builds the viewer for a story list and its start index (StoryViewerScreen's constructor). */
        var viewer: ((List<StoryDto>, Int) -> BaseFragment)? = null

        fun storyDto(story: Story) = StoryDto(
            id = story.id,
            authorId = 0,
            authorUsername = story.username,
            authorName = story.authorName.ifBlank { story.username },
            authorAvatar = story.userAvatar.ifBlank { null },
            authorVerified = story.isVerified,
            mediaUrl = story.mediaUrl,
            caption = story.caption,
            createdAt = story.createdAt,
            expiresAt = story.expiresAt,
            viewersCount = story.viewersCount,
            isViewed = story.isViewed,
        )
    }
}
