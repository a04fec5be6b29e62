package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CheckoutButtonContent(
    private val subtotal: Int,
    private val shippingCost: Int,
    private val isSubmittingOrder: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // While submitting, the label is replaced by a spinner so the total is hidden until the
        // result arrives.
        if (getIsSubmittingOrder(isSubmittingOrder)) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            // Shows the grand total, e.g. subtotal 120000 plus shipping 30000 shows 150000
            // formatted.
            Text(
                "ثبت نهایی سفارش (${formatPrice(subtotal + shippingCost)})",
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}
