package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object NewPasswordFieldLabel {
    @Composable
    operator fun invoke() {
                                                // Label for the new-password field. The
                                                // six-character minimum is display text only;
                                                // nothing here enforces it.
                                                Text(
                                                    text = "کلمه عبور جدید (حداقل ۶ نویسه)"
                                                )
    }
}
