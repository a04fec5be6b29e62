package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

/**
 * Stores the text unchanged: empty strings are kept, and each call overwrites the previous title.
 */
private class SetCustomOrderTitle(private val customOrderTitle: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(title: String) {
        customOrderTitle.value = title
    }
}
