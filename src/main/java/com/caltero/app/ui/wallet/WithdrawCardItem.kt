package com.caltero.app.ui.wallet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

@Composable
internal fun LazyItemScope.WithdrawCardItem(
    availableBalanceToman: Long,
    amountToman: MutableState<String>
) {
    // Card view for creating settlement
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = CalteroUiUx.cardBgDark),
        border = BorderStroke(1.dp, CalteroUiUx.borderDark)
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(
                    onClick = remember(availableBalanceToman) { { amountToman.value = availableBalanceToman.toString() } },
                    content = `ComposableSingletons$WalletScreenKt`.INSTANCE.`getLambda_11$app_release`()
                )
                Text(
                    text = "مبلغ تسویه (تومان)",
                    color = CalteroUiUx.textMain,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Reading the state here makes this card recompose whenever the amount changes,
            // including after the quick-fill button writes to it.
            val amountState = amountToman.value
            // The number keyboard is only an input hint, so pasted or typed text can still hold
            // other characters.
            val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            OutlinedTextField(
                value = amountState,
                onValueChange = remember { { input: String -> amountToman.value = input.filter { input -> input.isDigit() } } },
                modifier = Modifier.fillMaxWidth(),
                placeholder = `ComposableSingletons$WalletScreenKt`.INSTANCE.`getLambda_12$app_release`(),
                keyboardOptions = keyboardOptions,
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = CalteroUiUx.purple,
                    unfocusedBorderColor = CalteroUiUx.borderDark
                )
            )

            // This text only informs the user. Nothing in this card rejects amounts below the
            // stated minimum or above the balance.
            Text(
                text = "حداقل مبلغ تسویه ۵۰,۰۰۰ تومان است. تسویه حساب‌ها در اولین چرخه کاری پایا انجام می‌پذیرد.",
                modifier = Modifier.fillMaxWidth(),
                color = CalteroUiUx.text3,
                fontSize = 11.sp,
                textAlign = TextAlign.Right
            )
        }
    }
}
