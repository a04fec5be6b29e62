package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

/**
 * Replaces the whole description on each call; an empty string clears it rather than being
 * ignored.
 */
private class SetCustomOrderDesc(private val customOrderDesc: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(desc: String) {
        customOrderDesc.value = desc
    }
}
