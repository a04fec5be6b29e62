package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Latin username field label
val LatinUsernameFieldLabel: @Composable () -> Unit = {
    Text("نام کاربری (لاتین)")
}
