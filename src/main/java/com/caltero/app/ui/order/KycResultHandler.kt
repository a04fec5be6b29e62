package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class KycResultHandler(
    private val context: Context,
    private val kycBusy: MutableState<Boolean>,
    private val kycStatus: MutableState<String>,
    private val refreshTrigger: MutableIntState,
) : (Boolean, String?) -> Unit {
    override fun invoke(
        success: Boolean,
        message: String?,
    ) {
        // Busy is cleared first on both outcomes, so the form never stays locked after a reply.
        kycBusy.value = false
        if (success) {
            Toast.makeText(context, "مدارک ثبت شد و در صف بررسی قرار گرفت", Toast.LENGTH_LONG).show()
            // On success the status is set to pending locally, and the refresh trigger is bumped
            // so data is fetched again.
            kycStatus.value = "pending"
            refreshTrigger.intValue++
        } else {
            // Falls back to a generic error text when the repository gives no message.
            Toast.makeText(context, message ?: "خطا در ثبت مدارک", Toast.LENGTH_SHORT).show()
        }
    }
}
