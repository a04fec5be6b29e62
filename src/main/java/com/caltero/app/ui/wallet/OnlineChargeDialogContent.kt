package com.caltero.app.ui.wallet

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Renders the online wallet top-up form. The amount text and the connecting flag are MutableStates
 * owned by the caller, so this content and its host share them.
 */
class OnlineChargeDialogContent(
    private val quickAmounts: List<Int>,
    private val amountTomanStr: MutableState<String>,
    private val onDismiss: () -> Unit,
    private val isConnecting: MutableState<Boolean>,
    private val context: Context,
    private val repo: CalteroRepository,
    private val onPaymentInitiated: (String) -> Unit
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text(
                "شارژ آنلاین کیف پول",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Right
            )
            Text(
                "پرداخت از طریق کلیه کارت‌های عضو شتاب روی دامنه اصلی امن walletpay.example",
                color = CalteroUiUx.text2,
                fontSize = 11.5.sp,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Right
            )
            Text("انتخاب سریع مبلغ:", color = CalteroUiUx.text3, fontSize = 11.5.sp, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Right)
            // Only the first three preset amounts are offered, labelled in thousands
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                for (a in quickAmounts.take(3)) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(CalteroUiUx.cardBgDark)
                            .border(1.dp, CalteroUiUx.borderDark, RoundedCornerShape(10.dp))
                            .clickable {
                                // Integer division truncates, so a preset of 25500 fills the field
                                // with "25", the same figure the label below shows.
                                amountTomanStr.value = (a / 1000).toString()
                            }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("${a / 1000} هزار ت", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // KeyboardType.Number only picks the soft keyboard, so any text can still be typed or
            // pasted. The text is checked only when the confirm button is pressed.
            OutlinedTextField(
                value = amountTomanStr.value,
                onValueChange = { amountTomanStr.value = it },
                label = { Text("مبلغ دلخواه (تومان)", color = Color.Gray) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = CalteroUiUx.purple,
                    unfocusedBorderColor = CalteroUiUx.borderDark
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                    Text("انصراف", color = CalteroUiUx.text2)
                }
                // Empty or non-numeric input parses to 0, so it fails the 1000 minimum below.
                // Setting isConnecting disables this button until the callback clears it, which
                // stops a second charge request being sent while one is in flight.
                Button(
                    onClick = {
                        val amountT = amountTomanStr.value.toIntOrNull() ?: 0
                        if (amountT < 1000) {
                            Toast.makeText(context, "حداقل مبلغ شارژ ۱۰۰۰ تومان است.", Toast.LENGTH_SHORT).show()
                            return@Button
                        }

                        isConnecting.value = true
                        Toast.makeText(context, "در حال اتصال به درگاه بانکی شتاب...", Toast.LENGTH_SHORT).show()

                        repo.processOnlineCharge(amountT) { url, _ ->
                            isConnecting.value = false
                            // The second callback argument is ignored. A null or blank URL is the
                            // only failure signal, and isConnecting has already been cleared
                            // either way so the user can retry.
                            if (!url.isNullOrBlank()) {
                                onPaymentInitiated(url)
                            } else {
                                Toast.makeText(context, "خطا در راه‌اندازی درگاه پرداخت.", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    modifier = Modifier
                        .weight(1.5f)
                        .height(46.dp),
                    enabled = !isConnecting.value,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = CalteroUiUx.purple)
                ) {
                    // While connecting, a spinner replaces the label. The button keeps its fixed
                    // 46dp height, so the layout does not jump.
                    if (isConnecting.value) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text("تأیید و هدایت به بانک", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
