package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Phone verification code prompt
val NewNumberVerificationCodeFieldLabel: @Composable () -> Unit = {
    Text("کد تایید پیامک شده به شماره جدید")
}
