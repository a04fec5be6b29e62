package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object BrandNameFieldLabel {
    @Composable
    operator fun invoke() {
                                // Label for the brand or workshop name field. It uses the default
                                // text style.
                                Text(
                                    text = "نام تجاری / عنوان کارگاه یا برند در نژوا"
                                )
    }
}
