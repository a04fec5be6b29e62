package com.caltero.app.ui.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.caltero.app.ui.theme.CalteroUiUx

// Round selection marker shown beside a conversation while in selection mode.
internal fun ConversationItemSelectedMarker(isSelected: Boolean): @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(modifier = Modifier.padding(end = 8.dp).size(24.dp).clip(CircleShape).background(if (isSelected) CalteroUiUx.Purple else Color.Transparent).border(1.5.dp, if (isSelected) CalteroUiUx.Purple else CalteroUiUx.Text3, CircleShape), contentAlignment = Alignment.Center) {
        // Check icon drawn only when selected, in white over the purple fill. Unselected markers
        // stay an empty transparent circle with a Text3 outline.
        if (isSelected) Icon(Icons.Default.Check, "انتخاب شد", Modifier.size(16.dp), tint = Color.White)
    }
}
