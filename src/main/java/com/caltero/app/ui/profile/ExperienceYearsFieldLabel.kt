package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Years of artistic experience field label
val ExperienceYearsFieldLabel: @Composable () -> Unit = {
    Text("سابقه فعالیت هنری (سال)")
}
