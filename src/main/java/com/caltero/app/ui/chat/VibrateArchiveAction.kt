package com.caltero.app.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState

import com.caltero.app.ui.utils.UiFeedbackUtils

internal class VibrateArchiveAction(
    private val context: Context,
    private val isViewingArchived: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is set before the haptic call, so the archive view opens even if vibration does
        // nothing.
        isViewingArchived.value = true
        // 10L is passed straight to vibrateHaptic.
        UiFeedbackUtils.vibrateHaptic(context, 10L)
    }
}
