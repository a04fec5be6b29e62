package com.caltero.app.ui.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SmsMessage
import android.util.Log

import androidx.compose.runtime.MutableState

import com.caltero.app.CalteroApiClient

class SmsReceiver(
    private val otpCode: MutableState<String>,
    private val apiClient: CalteroApiClient,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val phoneNumber: MutableState<String>,
    private val onNavigateHome: () -> Unit,
    private val twofaToken: MutableState<String?>,
    private val currentStep: MutableState<AuthStep>,
    private val registerToken: MutableState<String?>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // Ignores anything but the SMS-received broadcast, including a null intent.
            if (intent == null || Telephony.Sms.Intents.SMS_RECEIVED_ACTION != intent.action) return
            val bundle = intent.extras
            // A multipart SMS arrives as several PDUs; each is decoded and scanned separately.
            val pdus = bundle?.get("pdus") as? Array<*>
            val format = bundle?.getString("format")
            pdus?.forEach { pdu ->
                val sms = SmsMessage.createFromPdu(pdu as ByteArray, format)
                val body = sms.messageBody ?: ""
                // Takes the first standalone six-digit run; "code 123456." matches, but
                // seven-digit runs do not.
                val match = Regex("\\b(\\d{6})\\b").find(body)
                match?.value?.let { code ->
                    Log.d("AuthScreen", "Auto-detected OTP SMS")
                    otpCode.value = code
                    // Verification starts as soon as a code is found, so a message with several
                    // matching parts can trigger it more than once.
                    doVerifyOtpDirect(apiClient, isLoading, errorMessage, phoneNumber, onNavigateHome, twofaToken, currentStep, registerToken, code)
                }
            }
        } catch (e: Exception) { Log.e("AuthScreen", "SMS receiver error", e) }
    }
}
