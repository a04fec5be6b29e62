package com.caltero.app.ui.home

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.caltero.app.models.Story
import com.caltero.app.repository.CalteroRepository

/**
 * نوار استوری‌های صفحه خانه؛ با کلیک روی یک گروه، اولین استوری دیده‌نشده (یا اولین استوری) نمایش داده می‌شود.
 */
internal class HomeStoriesBarItemContent(
    private val storyGroups: List<UserStoryGroup>,
    private val onCreateStory: () -> Unit,
    private val flattenedGroupedStories: List<Story>,
    private val context: Context,
    private val repo: CalteroRepository
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HomeStoriesBarUiUx(storyGroups = storyGroups, onCreateStoryClick = onCreateStory) { clickedGroup ->
            val activeStory = clickedGroup.stories.firstOrNull { !it.isViewed } ?: clickedGroup.stories.firstOrNull()
            if (activeStory != null) {
                // The viewer opens on the flattened list of all groups, so the story's position
                // there is needed; if its id is not found, indexOfFirst returns -1 and
                // coerceAtLeast(0) starts at the first story instead.
                val targetIndex = flattenedGroupedStories.indexOfFirst { it.id == activeStory.id }.coerceAtLeast(0)
                // Any exception while building or showing the dialog is caught and shown as a
                // short Toast, so a bad story never crashes the home screen.
                try {
                    // نمایش دیالوگ استوری از استوری انتخاب‌شده
                    StoryViewerDialog(
                        context = context,
                        storyList = flattenedGroupedStories,
                        initialIndex = targetIndex,
                        repository = repo
                    ).show()
                } catch (e: Exception) {
                    Toast.makeText(context, "امکان نمایش استوری وجود ندارد", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
