package com.caltero.app.ui.wallet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

// Card with the destination bank account fields (holder name, card number, sheba).
@Composable
internal fun LazyItemScope.WithdrawItemCard(
    holderName: MutableState<String>,
    cardNumber: MutableState<String>,
    sheba: MutableState<String>,
) {
      // The three MutableState values are owned by the caller; each field writes every keystroke
      // straight back, so the caller reads the current inputs without any callback.
      Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = CalteroUiUx.cardBgDark),
        border = BorderStroke(1.dp, CalteroUiUx.borderDark),
        content = {
          Column(modifier = Modifier.padding(18.dp), verticalArrangement =
              Arrangement.spacedBy(12.dp),
              horizontalAlignment = Alignment.Start)
          {
            // Header text is Persian and right-aligned with fillMaxWidth, since Alignment.Start on
            // the column alone would not move it to the right edge.
            Text(
              text = "مشخصات حساب بانکی مقصد",
              modifier = Modifier.fillMaxWidth(),
              color = CalteroUiUx.textMain,
              textAlign = TextAlign.Right,
              fontWeight = FontWeight.Bold,
              fontSize = 15.sp)
            // The value is stored exactly as typed, with no trimming or validation here; an empty
            // string is kept as empty.
            OutlinedTextField(
              value = holderName.value,
              onValueChange = { holderName.value = it },
              modifier = Modifier.fillMaxWidth(),
              label = WalletScreenSingletons.holderNameLabel,
              singleLine = true,
              colors = OutlinedTextFieldDefaults.colors(
                      focusedTextColor = Color.White,
                      unfocusedTextColor = Color.White,
                      focusedBorderColor = CalteroUiUx.purple,
                      unfocusedBorderColor = CalteroUiUx.borderDark))
            // KeyboardType.Number only changes the on-screen keyboard; pasted or hardware input
            // can still put non-digits into cardNumber.
            OutlinedTextField(
              value = cardNumber.value,
              onValueChange = { cardNumber.value = it },
              modifier = Modifier.fillMaxWidth(),
              label = WalletScreenSingletons.cardNumberLabel,
              singleLine = true,
              keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
              colors = OutlinedTextFieldDefaults.colors(
                      focusedTextColor = Color.White,
                      unfocusedTextColor = Color.White,
                      focusedBorderColor = CalteroUiUx.purple,
                      unfocusedBorderColor = CalteroUiUx.borderDark))
            // Unlike the other two fields this one shows a placeholder, visible only while sheba
            // is empty and the label is not covering it.
            OutlinedTextField(
              value = sheba.value,
              onValueChange = { sheba.value = it },
              modifier = Modifier.fillMaxWidth(),
              label = WalletScreenSingletons.shebaLabel,
              placeholder = WalletScreenSingletons.shebaPlaceholder,
              singleLine = true,
              colors = OutlinedTextFieldDefaults.colors(
                      focusedTextColor = Color.White,
                      unfocusedTextColor = Color.White,
                      focusedBorderColor = CalteroUiUx.purple,
                      unfocusedBorderColor = CalteroUiUx.borderDark))
          }
        })
}
