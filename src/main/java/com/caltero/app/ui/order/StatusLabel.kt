package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Renders the fixed label passed in at construction, at 11sp.
 */
internal class StatusLabel(private val stLabel: String) : @Composable() () -> Unit {
@Composable override fun invoke() {
            Text(
stLabel,
fontSize = 11.sp)
        }
}
