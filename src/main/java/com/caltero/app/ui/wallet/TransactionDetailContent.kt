package com.caltero.app.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Transaction detail sheet; isPositive decides both the sign prefix and the amount colour.
 */
private class TransactionDetailContent(
    private val transaction: com.caltero.app.models.WalletTransaction,
    private val isPositive: Boolean,
    private val formatter: java.text.NumberFormat,
    private val onDismiss: () -> Unit
) : @androidx.compose.runtime.Composable (ColumnScope) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Header row: close icon and title are pushed to opposite ends by SpaceBetween.
                IconButton(onClick = onDismiss, content = dismissIconContent)
                Text(
                    "جزئیات تراکنش مالی",
                    color = CalteroUiUx.textMain,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            HorizontalDivider(color = CalteroUiUx.borderDark, thickness = 0.5.dp)

            DetailRow("شناسه تراکنش:", "#${transaction.id}")
            // The formatter adds grouping only; a negative amount keeps its own minus sign from
            // formatting.
            val amtForm = formatter.format(transaction.amount)
            // Only a plus is added by hand, so a debit shows no doubled sign, e.g. 1,500 becomes
            // "+1,500 تومان" when positive.
            val sign = if (isPositive) "+" else ""
            DetailRow(
                "مبلغ تراکنش:",
                "$sign$amtForm تومان",
                if (isPositive) CalteroUiUx.green else CalteroUiUx.red
            )
            // Known type codes get a Persian label; any other code is shown raw rather than
            // hidden.
            val typeLabel = when (transaction.type) {
                "deposit" -> "واریز به حساب"
                "payment" -> "پرداخت سفارش"
                "refund" -> "استرداد وجه"
                "withdraw" -> "تسویه و برداشت پایا"
                else -> transaction.type
            }
            DetailRow("نوع تراکنش:", typeLabel)
            // An empty timestamp shows a placeholder instead of a blank row.
            DetailRow("زمان ثبت:", transaction.createdAt.ifEmpty { "ثبت شده" })
            DetailRow("توضیحات:", transaction.description)

            Spacer(Modifier.height(8.dp))
            // Second dismiss path at the bottom, same callback as the header icon.
            Button(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth().height(44.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CalteroUiUx.cardBgDark),
                content = dismissButtonContent
            )
        }
    }
}
