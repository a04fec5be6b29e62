package com.caltero.app.ui.viewmodel

import com.caltero.app.models.Tailor

sealed interface OrderEffect : MviEffect {
    object NavigateToTailorSelection : OrderEffect
    object NavigateToMeasurements : OrderEffect
    data class NavigateToOrderDetail(val orderId: Int) : OrderEffect
    /**
     * Both values are passed through unchanged from whoever emits this effect.
     */
    data class NavigateToPayment(val authority: String, val amount: Int) : OrderEffect
    object OpenCameraForProgress : OrderEffect
    object OpenFilePicker : OrderEffect
    data class ShowToast(val message: String, val isError: Boolean = false) : OrderEffect
    data class HapticFeedback(val type: HapticType = HapticType.Light) : OrderEffect
    /**
     * Tailor may be null, so the wizard has to handle having no preselected tailor.
     */
    data class NavigateToWizard(val tailor: Tailor?) : OrderEffect
}
