package com.caltero.app.ui.support

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState

/**
 * Submit-result callback: shows a toast and bumps the refresh key on success.
 */
private class SubmitResultHandler(private val context: Context, private val refreshKey: MutableIntState) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        if (success) {
            Toast.makeText(context, "تیکت شما ثبت شد و در صف بررسی است.", Toast.LENGTH_LONG).show()
            // Changing this counter is what triggers the ticket list to reload after a successful
            // submit.
            refreshKey.intValue++
        } else {
            // A null message falls back to the generic failure text.
            Toast.makeText(context, message ?: "ثبت تیکت انجام نشد.", Toast.LENGTH_LONG).show()
        }
    }
}
