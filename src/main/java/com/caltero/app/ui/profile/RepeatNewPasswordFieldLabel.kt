package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object RepeatNewPasswordFieldLabel {
    @Composable
    operator fun invoke() {
                                        // Label for the field that repeats the new password. It
                                        // takes no parameters, so it always renders the same.
                                        Text(
                                            text = "تکرار کلمه عبور جدید"
                                        )
    }
}
