package com.caltero.app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroUiUx

// Pin icon; colour and description show whether the selection is already
// pinned, so the action bar communicates the next action without a label.
private class ChatPinIcon(private val allPinned     : Boolean) {
    /**
     * Reads allPinned from the constructor rather than state, so a change in pin status needs a
     * new instance to recompose with the right tint.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.PushPin,
            contentDescription = if (allPinned) "برداشتن سنجاق" else "سنجاق کردن",
            tint = if (allPinned) CalteroUiUx.purple else CalteroUiUx.text2
        )
    }
}
