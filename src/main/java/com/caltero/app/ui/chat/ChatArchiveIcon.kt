package com.caltero.app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caltero.app.ui.theme.CalteroUiUx

// Archive icon; flips to unarchive while the archived list is shown.
private class ChatArchiveIcon(private val isViewingArchived: MutableState<Boolean>) {
    /**
     * Reading the MutableState inside composition makes the icon recompose when the archived view
     * is toggled.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (isViewingArchived.value) Icons.Filled.Unarchive else Icons.Filled.Archive,
            contentDescription = if (isViewingArchived.value) "خروج از آرشیو" else "آرشیو",
            tint = CalteroUiUx.text2
        )
    }
}
