package com.caltero.app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroUiUx

// Mute icon. Shows the action a tap performs: NOTIFICATIONS (unmute) when
// the whole selection is muted, NOTIFICATIONS_OFF (mute) otherwise.
private class ChatMuteIcon(private val allMuted: Boolean) {
    /**
     * Both icon and tint follow allMuted, so the purple tint marks a selection that is fully
     * muted.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (allMuted) Icons.Filled.Notifications else Icons.Filled.NotificationsOff,
            contentDescription = if (allMuted) "فعال\u200cسازی صدا" else "بی\u200cصدا کردن",
            tint = if (allMuted) CalteroUiUx.purple else CalteroUiUx.text2
        )
    }
}
