package com.caltero.app.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Order
import com.caltero.app.repository.CalteroRepository
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * ═══════════════════════════════════════════════════════════════════════════════
 * Order ViewModel — مدیریت کامل چرخه عمر سفارش
 * ═══════════════════════════════════════════════════════════════════════════════
 *
 * Orchestrates: Orders List, Order Detail, Wizard (step state machine),
 *              Tailor Actions (accept/decline/offer/progress/ship), Payment Flow
 */
class OrderViewModel(
    private val repository: CalteroRepository
) : BaseViewModel<OrderState, OrderEvent, OrderEffect>() {

    /**
     * This holds the last successfully fetched list; a failed fetch leaves it unchanged.
     */
    private var _orders: MutableList<Order> = mutableListOf()
    /**
     * Wizard step and data live outside OrderState so the Select and Update events can change them
     * without emitting a new state; both persist for the life of the ViewModel and are never reset
     * after submission.
     */
    private var _wizardStep: Int = 1
    private var _wizardData: WizardData = WizardData()

    override fun initialState(): OrderState = OrderState.OrdersLoading

    /**
     * reduce starts the network work as a side effect and returns an interim state at once; the
     * final state arrives later through setState from the callback, so the state returned here is
     * never the last one.
     */
    override fun reduce(state: OrderState, event: OrderEvent): OrderState = when (event) {
        is OrderEvent.LoadOrders -> {
            loadOrders()
            OrderState.OrdersLoading
        }
        is OrderEvent.LoadOrderDetail -> {
            loadOrderDetail(event.orderId)
            OrderState.OrderDetailLoading(event.orderId)
        }
        is OrderEvent.RefreshOrders -> {
            // Refresh keeps the current state visible instead of showing OrdersLoading, so an
            // already loaded list stays on screen until the new result arrives.
            loadOrders()
            state
        }
        is OrderEvent.WizardNextStep -> {
            // The payload replaces all wizard data, so fields chosen earlier through the Select
            // events are lost unless the caller includes them.
            _wizardData = event.data
            // The step has no upper bound here; the caller decides when the last step is reached
            // and sends WizardSubmit.
            _wizardStep++
            OrderState.WizardStep(_wizardStep, _wizardData)
        }
        is OrderEvent.WizardPreviousStep -> {
            // Going back from step 1 stays at step 1.
            _wizardStep = maxOf(1, _wizardStep - 1)
            OrderState.WizardStep(_wizardStep, _wizardData)
        }
        is OrderEvent.WizardUpdateData -> {
            _wizardData = event.data
            OrderState.WizardStep(_wizardStep, _wizardData)
        }
        is OrderEvent.WizardSubmit -> {
            submitWizard()
            OrderState.WizardSubmitting
        }
        is OrderEvent.SelectTailor -> {
            // The selection events update the wizard data but return the current state, so the
            // screen sees the change only with the next WizardStep state.
            _wizardData = _wizardData.copy(tailorId = event.tailor.id, tailorUsername = event.tailor.username)
            emitEffect(OrderEffect.HapticFeedback(HapticType.Light))
            state
        }
        is OrderEvent.SelectClothingType -> {
            _wizardData = _wizardData.copy(clothingType = event.type)
            state
        }
        is OrderEvent.SelectFabric -> {
            _wizardData = _wizardData.copy(fabricType = event.fabric)
            state
        }
        is OrderEvent.UpdateMeasurements -> {
            _wizardData = _wizardData.copy(measurements = event.measurements)
            state
        }
        is OrderEvent.AcceptOrder -> {
            acceptOrder(event.orderId, event.address, event.postalCode, event.contact)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.DeclineOrder -> {
            declineOrder(event.orderId)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.SendOffer -> {
            sendOffer(event.orderId, event.price, event.days, event.terms)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.AcceptOffer -> {
            acceptOffer(event.orderId)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.StartWork -> {
            startWork(event.orderId)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.ReportProgress -> {
            reportProgress(event.orderId, event.stage, event.percent, event.text, event.mediaUris)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.MarkReadyForShipping -> {
            markReadyForShipping(event.orderId)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.ShipOrder -> {
            shipOrder(event.orderId, event.method, event.carrier, event.trackingCode)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.ConfirmDelivery -> {
            confirmDelivery(event.orderId)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.RequestRevision -> {
            requestRevision(event.orderId, event.reason, event.description)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.DisputeOrder -> {
            disputeOrder(event.orderId, event.reason, event.description)
            OrderState.TailorActionProcessing
        }
        is OrderEvent.InitiatePayment -> {
            // Payment starts without a processing state, so the screen stays as it is until
            // PaymentInitiated or the toast arrives.
            initiatePayment(event.orderId, event.mobile)
            state
        }
        is OrderEvent.VerifyPayment -> {
            verifyPayment(event.authority, event.status)
            state
        }
        is OrderEvent.PayWithWallet -> {
            // Wallet payment is handled like a tailor action: processing state, then success or
            // error, then a detail reload.
            payWithWallet(event.orderId)
            OrderState.TailorActionProcessing
        }
    }

    private fun loadOrders() {
        viewModelScope.launch {
            repository.fetchOrders { orders, error ->
                if (error == null && orders != null) {
                    _orders = orders.toMutableList()
                    setState(OrderState.OrdersLoaded(_orders))
                } else {
                    // A fetch that reports no error but returns a null list also ends up here,
                    // with the default message.
                    setState(OrderState.OrdersError(error ?: "خطا در بارگذاری سفارش‌ها"))
                }
            }
        }
    }

    private fun loadOrderDetail(orderId: Int) {
        viewModelScope.launch {
            repository.api.getOrderDetail(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    // Order, timeline and escrow are all read from the same response object; a
                    // missing "timeline" array gives an empty list.
                    val order = parseOrder(o)
                    val timeline = parseTimeline(o.optJSONArray("timeline"))
                    val escrow = parseEscrow(o)
                    setState(OrderState.OrderDetailLoaded(order, timeline, escrow))
                }
                override fun onError(err: String) {
                    setState(OrderState.OrderDetailError(orderId, err))
                }
            })
        }
    }

    private fun submitWizard() {
        viewModelScope.launch {
            repository.submitCustomOrder(
                tailorId = _wizardData.tailorId,
                title = _wizardData.title,
                description = _wizardData.modelDescription,
                clothingType = _wizardData.clothingType,
                fabricType = _wizardData.fabricType,
                measurements = _wizardData.measurements,
                suggestedPrice = _wizardData.suggestedPrice,
                suggestedDays = _wizardData.suggestedDays
            ) { success, error ->
                if (success) {
                    // The repository callback reports only success or failure, not the created
                    // order's id or code, so the success state carries 0 and "NZ-0" and navigation
                    // targets order 0.
                    setState(OrderState.WizardSuccess(0, "NZ-0"))
                    emitEffect(OrderEffect.NavigateToOrderDetail(0))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                } else {
                    setState(OrderState.WizardError(error ?: "خطا در ثبت سفارش"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            }
        }
    }

    private fun acceptOrder(orderId: Int, address: String, postalCode: String, contact: String) {
        viewModelScope.launch {
            repository.api.acceptOrder(orderId, address, postalCode, contact, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("پذیرش سفارش"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    // Every successful tailor or customer action reloads the order detail, so the
                    // screen moves from TailorActionSuccess to OrderDetailLoading results and
                    // shows the server's updated stage and timeline.
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun declineOrder(orderId: Int) {
        viewModelScope.launch {
            repository.api.declineOrder(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("رد سفارش"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun sendOffer(orderId: Int, price: Int, days: Int, terms: String) {
        viewModelScope.launch {
            repository.api.sendOffer(orderId, price, days, terms, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("ارسال پیشنهاد"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun acceptOffer(orderId: Int) {
        viewModelScope.launch {
            repository.api.acceptOffer(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("پذیرش پیشنهاد"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun startWork(orderId: Int) {
        viewModelScope.launch {
            repository.api.startWork(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("شروع کار"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    /**
     * mediaUris is not passed to the API call, so only stage, percent and text reach the server.
     */
    private fun reportProgress(orderId: Int, stage: String, percent: Int, text: String, mediaUris: List<Uri>) {
        viewModelScope.launch {
            repository.api.reportProgress(orderId, stage, percent, text, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("گزارش پیشرفت"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun markReadyForShipping(orderId: Int) {
        viewModelScope.launch {
            repository.api.markReadyForShipping(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("آماده برای ارسال"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun shipOrder(orderId: Int, method: String, carrier: String, trackingCode: String) {
        viewModelScope.launch {
            repository.api.shipOrder(orderId, method, carrier, trackingCode, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("ارسال سفارش"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun confirmDelivery(orderId: Int) {
        viewModelScope.launch {
            repository.api.confirmDelivery(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("تایید تحویل"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun requestRevision(orderId: Int, reason: String, description: String) {
        viewModelScope.launch {
            repository.api.requestRevision(orderId, reason, description, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("درخواست بازکاری"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun disputeOrder(orderId: Int, reason: String, description: String) {
        viewModelScope.launch {
            repository.api.disputeOrder(orderId, reason, description, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("ارجاع به حل اختلاف"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    /**
     * The authority and amount come from the server response; a missing "authority" yields "" and
     * a missing "amount" yields 0, and both are still passed to NavigateToPayment.
     */
    private fun initiatePayment(orderId: Int, mobile: Boolean) {
        viewModelScope.launch {
            repository.api.initiatePayment(orderId, mobile, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    val authority = o.optString("authority")
                    val amount = o.optInt("amount")
                    setState(OrderState.PaymentInitiated(authority, amount))
                    emitEffect(OrderEffect.NavigateToPayment(authority, amount))
                }
                // A failed initiation changes no state and shows a long toast instead, because
                // reduce returned the unchanged state for this event.
                override fun onError(err: String) {
                    emitEffect(OrderEffect.ShowToast(err, true))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun verifyPayment(authority: String, status: String) {
        viewModelScope.launch {
            repository.api.verifyPayment(authority, status, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    // A response without a "success" field counts as a failed payment.
                    val success = o.optBoolean("success", false)
                    val message = o.optString("message", "")
                    setState(OrderState.PaymentVerified(success, message))
                    if (success) emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    else emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
                // A transport error is reported as an unverified payment with the error text as
                // its message, so the screen handles both cases through PaymentVerified.
                override fun onError(err: String) {
                    setState(OrderState.PaymentVerified(false, err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun payWithWallet(orderId: Int) {
        viewModelScope.launch {
            repository.api.payWithWallet(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(o: JSONObject) {
                    setState(OrderState.TailorActionSuccess("پرداخت از کیف پول"))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Success))
                    loadOrderDetail(orderId)
                }
                override fun onError(err: String) {
                    setState(OrderState.TailorActionError(err))
                    emitEffect(OrderEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    // ═══════════════════════════════════════════════════════════
    // HELPERS
    // ═══════════════════════════════════════════════════════════

    private fun parseOrder(obj: JSONObject): Order {
        val tailor = obj.optJSONObject("tailor")
        val customer = obj.optJSONObject("customer")
        return Order(
            id = obj.optInt("id"),
            code = obj.optString("code", "NZ-${obj.optInt("id")}"),
            status = obj.optString("status", "pending"),
            stage = obj.optString("current_stage", obj.optString("stage", "request")),
            title = obj.optString("title", "سفارش دوخت سنتی"),
            description = obj.optString("description", ""),
            finalPrice = obj.optInt("final_price", obj.optInt("suggested_price", 0)),
            tailorName = tailor?.optString("business_name", tailor?.optString("username", "") ?: "") ?: "",
            customerName = customer?.optString("username", "") ?: "",
            image = obj.optString("image", ""),
            createdAt = obj.optString("created_at", "")
        )
    }

    private fun parseTimeline(arr: JSONArray?): List<TimelineEvent> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).mapNotNull { i ->
            val ev = arr.optJSONObject(i) ?: return@mapNotNull null
            TimelineEvent(
                id = ev.optInt("id"),
                title = ev.optString("title", ""),
                description = ev.optString("description", ""),
                timestamp = ev.optString("timestamp", ""),
                type = TimelineType.valueOf(ev.optString("type", "CREATED")),
                mediaUrls = ev.optJSONArray("media")?.let { marr ->
                    (0 until marr.length()).map { marr.optString(it) }
                } ?: emptyList()
            )
        }
    }

    private fun parseEscrow(obj: JSONObject): EscrowStatus {
        return EscrowStatus(
            isPaid = obj.optBoolean("is_paid", false),
            escrowHeld = obj.optInt("escrow_held", 0),
            finalPrice = obj.optInt("final_price").takeIf { it > 0 },
            canRelease = obj.optBoolean("can_release", false)
        )
    }

    /**
     * Effects are emitted through emitEffect and consumed elsewhere, so this override does
     * nothing; side effects such as navigation and haptics must not be added here.
     */
    override fun handleEffect(effect: OrderEffect) {
    }
}
