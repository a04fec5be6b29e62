package com.caltero.app.ui.viewmodel

import android.net.Uri
import com.caltero.app.models.BodyMeasurements
import com.caltero.app.models.Tailor

/**
 * Each variant is one user or screen intent for the order flow; because the interface is sealed, a
 * `when` over OrderEvent is exhaustive, so adding a variant forces every such handler to cover it.
 */
sealed interface OrderEvent : MviEvent {
    /**
     * LoadOrders and RefreshOrders are separate objects so a handler can treat a first load and a
     * refresh differently.
     */
    object LoadOrders : OrderEvent
    object RefreshOrders : OrderEvent

    data class DeclineOrder(val orderId: Int) : OrderEvent

    /**
     * mediaUris may be empty when the report is text only.
     */
    data class ReportProgress(
        val orderId: Int,
        val stage: String,
        val percent: Int,
        val text: String,
        val mediaUris: List<Uri>
    ) : OrderEvent

    data class AcceptOrder(
        val orderId: Int,
        val address: String,
        val postalCode: String,
        val contact: String
    ) : OrderEvent

    data class ConfirmDelivery(val orderId: Int) : OrderEvent

    data class DisputeOrder(
        val orderId: Int,
        val reason: String,
        val description: String
    ) : OrderEvent

    data class RequestRevision(
        val orderId: Int,
        val reason: String,
        val description: String
    ) : OrderEvent

    data class WizardUpdateData(val data: WizardData) : OrderEvent

    data class UpdateMeasurements(val measurements: BodyMeasurements) : OrderEvent

    // --- Tailor marketplace events ---
    data class SelectClothingType(val type: String) : OrderEvent
    data class SelectFabric(val fabric: String) : OrderEvent
    data class SelectTailor(val tailor: Tailor) : OrderEvent

    /**
     * Carries the current step's data so it can be kept before advancing, unlike
     * WizardPreviousStep, which carries none.
     */
    data class WizardNextStep(val data: WizardData) : OrderEvent
    object WizardPreviousStep : OrderEvent
    object WizardSubmit : OrderEvent

    // --- Buyer offer actions ---
    data class AcceptOffer(val orderId: Int) : OrderEvent

    // --- Tailor seller actions ---
    data class SendOffer(
        val orderId: Int,
        val price: Int,
        val days: Int,
        val terms: String
    ) : OrderEvent

    // --- Order detail ---
    data class LoadOrderDetail(val orderId: Int) : OrderEvent

    // --- Production tracking ---
    data class StartWork(val orderId: Int) : OrderEvent
    data class MarkReadyForShipping(val orderId: Int) : OrderEvent
    data class ShipOrder(
        val orderId: Int,
        val method: String,
        val carrier: String,
        val trackingCode: String
    ) : OrderEvent

    // --- Payment ---
    data class InitiatePayment(val orderId: Int, val mobile: Boolean) : OrderEvent
    data class PayWithWallet(val orderId: Int) : OrderEvent
    /**
     * Carries the gateway callback values as received, before any check; authority identifies the
     * payment attempt rather than an order id.
     */
    data class VerifyPayment(val authority: String, val status: String) : OrderEvent
}
