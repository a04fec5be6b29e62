package com.caltero.app.ui.auth

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.caltero.app.ui.theme.CalteroIcons

@Composable
fun PasswordVisibilityIcon(passwordVisible: MutableState<Boolean>) {
    val icon = CalteroIcons.eye
    Icon(
        painter = icon,
        contentDescription = "نمایش رمز",
        modifier = Modifier.size(22.dp),
        tint = if (passwordVisible.value) PurpleAccent else SubtextGray,
    )
}
