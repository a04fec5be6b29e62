package com.caltero.app.ui.order

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

/**
 * Submits the national code and address for verification, marking the form busy until the result
 * handler clears it.
 */
internal class KycSubmitHandler(
    private val repo: CalteroRepository,
    private val kycBusy: MutableState<Boolean>,
    private val context: Context,
    private val kycStatus: MutableState<String>,
    private val refreshTrigger: MutableIntState,
) : (String, String) -> Unit {
    override fun invoke(
        nCode: String,
        addr: String,
    ) {
        kycBusy.value = true
        // No image is sent; imageUri is always null from this handler.
        repo.submitKycVerification(
            nationalCode = nCode,
            nationalAddress = addr,
            cardImage = null,
            callback = KycResultHandler(context, kycBusy, kycStatus, refreshTrigger)
        )
    }
}
