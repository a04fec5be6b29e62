package com.caltero.app.ui.order

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

/**
 * Lazy-list item for the verification tab. It reads each state's current value during composition,
 * so the tab recomposes when any of them changes.
 */
internal class KycTabItem(
    private val kycStatus: MutableState<String>,
    private val kycNationalCode: MutableState<String>,
    private val kycAddress: MutableState<String>,
    private val kycRejectionReason: MutableState<String>,
    private val kycBusy: MutableState<Boolean>,
    private val repo: CalteroRepository,
    private val context: Context,
    private val refreshTrigger: MutableIntState,
) {
    context(_: LazyItemScope)
    @Composable
    operator fun invoke() {
        KycVerificationTabContent(
            kycStatus = kycStatus.value,
            nationalCode = kycNationalCode.value,
            address = kycAddress.value,
            rejectionReason = kycRejectionReason.value,
            kycBusy = kycBusy.value,
            onSubmit = KycSubmitHandler(repo, kycBusy, context, kycStatus, refreshTrigger)
        )
    }
}
