package com.caltero.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import com.caltero.app.models.Story
import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroUiUx

/** Handed from the home feed to the story viewer: set both before the viewer starts. */
object StoryViewerState {
    var storiesList: List<Story> = emptyList()
    var initialStoryIndex: Int = 0
}

/** Ring around a story avatar: the brand gradient while unseen, the plain border colour once seen. */
fun ladyStoryRingBrush(storySeen: Boolean): Brush =
    if (storySeen) SolidColor(CalteroUiUx.border)
    else Brush.sweepGradient(listOf(CalteroUiUx.gold, CalteroUiUx.primaryLight, CalteroUiUx.primary, CalteroUiUx.gold))

/** Placeholder avatar drawn under an image that is missing or still loading. */
@Composable
fun CalteroLadyBehindCalteroFallback() {
    Box(Modifier.fillMaxSize().background(CalteroUiUx.surfaceInput), contentAlignment = Alignment.Center) {
        Icon(CalteroIcons.User, contentDescription = null, tint = CalteroUiUx.textSubtle, modifier = Modifier.fillMaxSize(0.55f))
    }
}
