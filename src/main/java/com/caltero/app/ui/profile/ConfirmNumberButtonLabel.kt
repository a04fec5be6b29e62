package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Confirm and save number button label
val ConfirmNumberButtonLabel: @Composable RowScope.() -> Unit = {
    Text("تایید و ثبت شماره", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
