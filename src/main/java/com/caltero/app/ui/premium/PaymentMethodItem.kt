package com.caltero.app.ui.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Renders the two payment tabs as a single row; the selection lives in the shared paymentMethod
 * state, so a tab counts as selected only while that state holds "wallet" or "gateway".
 */
private class PaymentMethodItem(private val paymentMethod: MutableState<String>) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(CalteroUiUx.surface)
            .padding(4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Any value other than these two strings leaves both tabs unselected.
            val walletSelected = paymentMethod.value == "wallet"
            // The click handlers are built inside remember, so each keeps the paymentMethod it
            // captured on the first composition.
            PaymentTab(
                title = "پرداخت از کیف پول",
                selected = walletSelected,
                modifier = Modifier.weight(1f),
                onClick = remember { PaymentMethodSelectWallet(paymentMethod) },
            )
            val gatewaySelected = paymentMethod.value == "gateway"
            PaymentTab(
                title = "درگاه بانکی",
                selected = gatewaySelected,
                modifier = Modifier.weight(1f),
                onClick = remember { PaymentMethodSelectGateway(paymentMethod) },
            )
        }
    }
}
