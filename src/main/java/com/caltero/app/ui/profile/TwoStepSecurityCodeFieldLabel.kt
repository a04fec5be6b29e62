package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object TwoStepSecurityCodeFieldLabel {
    @Composable
    operator fun invoke() {
                                                                // Label for an optional two-step security code the
                                                                // user chooses. It uses default styling from the
                                                                // surrounding theme.
                                                                Text(
                                                                    text = "رمز امنیتی دومرحله‌ای دلخواه"
                                                                )
    }
}
