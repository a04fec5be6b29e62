package com.caltero.app.ui.premium

import android.content.Context

import androidx.compose.runtime.MutableState

import com.caltero.app.repository.CalteroRepository

/**
 * Starts a premium subscription for the selected plan using the current payment method. The
 * callback reports back into the same shared states.
 */
private class SubscribeAction(
    private val selectedPlan: PremiumPlan?,
    private val repository: CalteroRepository,
    private val isBusy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
    private val paymentMethod: MutableState<String>,
    private val context: Context,
    private val isActive: MutableState<Boolean>,
    private val remainingDays: MutableState<Int>,
    private val walletBalance: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // With no plan selected this does nothing and leaves isBusy untouched.
        val plan = selectedPlan ?: return
        isBusy.value = true
        // Old messages are cleared before the request, so only the result of this attempt is
        // shown.
        error.value = null
        success.value = null
        repository.api.subscribePremium(
            plan.id,
            paymentMethod.value,
            SubscribeCallback(
                plan,
                isBusy,
                success,
                context,
                isActive,
                remainingDays,
                walletBalance,
                error,
                paymentMethod,
            ),
        )
    }
}
