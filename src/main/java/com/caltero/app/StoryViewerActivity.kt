package com.caltero.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import com.caltero.app.core.StoryDto
import com.caltero.app.models.Story
import com.caltero.app.ui.actionbar.ActionBarLayout
import com.caltero.app.ui.common.StoryViewerState
import com.caltero.app.ui.screens.home.StoryViewerScreen

/**
 * The story viewer HomeScreen opens after filling [StoryViewerState]: an ActionBarLayout whose
 * root is the fragment viewer (StoryViewerScreen), handed the stories as core.StoryDto.
 */
class StoryViewerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = StoryViewerScreen(StoryViewerState.storiesList.map(::storyDto), StoryViewerState.initialStoryIndex)
        val layout = ActionBarLayout(this)
        setContentView(layout)
        layout.setRootFragment(root)
        onBackPressedDispatcher.addCallback(this) { if (!layout.onBackPressed()) finish() }
    }

    companion object {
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
