package com.caltero.app.ui.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SupportErrorItem(
    private val errorTextState: MutableState<String?>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Passes the possibly null error text through unchanged.
        EmptySupportState(errorTextValue(errorTextState))
    }
}
