package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object NeedleworkBioFieldLabel {
    @Composable
    operator fun invoke() {
                    // Label for the biography field about Baloch needlework skills. It inherits
                    // the theme style.
                    Text(
            text = "بیوگرافی و معرفی هنر و مهارت‌های شما در سوزن‌دوزی بلوچ"
        )
    }
}
