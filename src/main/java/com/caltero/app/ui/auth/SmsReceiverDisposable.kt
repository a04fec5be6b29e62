package com.caltero.app.ui.auth

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

class SmsReceiverDisposable(
    private val context: Context,
    private val smsReceiver: SmsReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // Unregistering a receiver that was never registered or is already gone throws, so the
            // failure is swallowed to keep dispose idempotent.
            context.unregisterReceiver(smsReceiver)
        } catch (_: Exception) {}
    }
}
