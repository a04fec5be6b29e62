package com.caltero.app.ui.premium

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
private fun PremiumPurchaseButton(
    selectedPlan: PremiumPlan?,
    isBusy: MutableState<Boolean>,
    repository: CalteroRepository,
    error: MutableState<String>,
    success: MutableState<String>,
    paymentMethod: MutableState<String>,
    context: Context,
    isActive: MutableState<Boolean>,
    remainingDays: MutableState<Int>,
    walletBalance: MutableState<Long>
) {
    // Both the click handler and the background colour depend on this flag, so a busy or plan-less
    // button looks greyed out and ignores taps.
    val canPurchase = !isBusy.value && selectedPlan != null
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 6.dp)
            .height(54.dp)
            .clip(RoundedCornerShape(27.dp))
            .background(if (canPurchase) CalteroUiUx.gold else CalteroUiUx.surfaceInput)
            .clickable(
                enabled = canPurchase,
                onClick = {
                    if (selectedPlan == null) return@clickable
                    isBusy.value = true
                    error.value = ""
                    success.value = ""
                    CoroutineScope(Dispatchers.Main).launch {
                        // Success fields change only after the purchase result is unwrapped. A
                        // failure jumps to the catch block and leaves the active state, days and
                        // wallet untouched.
                        try {
                            val method = paymentMethod.value
                            // Both repository calls run on the IO dispatcher, while the state
                            // writes between them stay on the main dispatcher that launched the
                            // coroutine.
                            val result = withContext(Dispatchers.IO) {
                                repository.purchasePremiumWithMethod(
                                    planType = selectedPlan.id,
                                    paymentMethod = method
                                )
                            }
                            // A failed Result is rethrown here, so it reaches the same error path
                            // as thrown exceptions.
                            result.getOrThrow()
                            isActive.value = true
                            remainingDays.value = selectedPlan.durationDays
                            val balResult = withContext(Dispatchers.IO) {
                                repository.getWalletBalance()
                            }
                            // A balance fetch that fails after a successful purchase is ignored,
                            // and the previous balance stays on screen.
                            balResult.getOrNull()?.let { walletBalance.value = it }
                            val methodLabel =
                                if (method == PAYMENT_WALLET) "با کیف پول" else "با پرداخت آنلاین"
                            success.value =
                                "${selectedPlan.title} فعال شد $methodLabel — ${selectedPlan.durationDays} روز"
                            // Cancel any existing renewal worker first, then set new one
                            cancelRenewalWorker(context)
                            // The renewal job is scheduled with the plan's duration in days, right
                            // after the previous one is cancelled, so only one renewal worker
                            // stays pending.
                            scheduleRenewalWorker(context, selectedPlan.durationDays)
                        } catch (e: Exception) {
                            // Exceptions without a message fall back to a generic retry prompt
                            // before sanitizing.
                            error.value = sanitizeUiError(
                                e.message ?: "خطا در فعال‌سازی — لطفاً دوباره امتحان کنید",
                                context
                            )
                        }
                        // This runs after both the success path and the catch block, so the button
                        // is re-enabled either way.
                        isBusy.value = false
                    }
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The spinner replaces the label for the whole time a purchase is in flight.
        if (isBusy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = if (selectedPlan != null)
                    "فعال‌سازی ${selectedPlan.title} • ${formatPrice(selectedPlan.priceToman)} تومان"
                else
                    "یک پلن را انتخاب کنید",
                color = Color.Black,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
