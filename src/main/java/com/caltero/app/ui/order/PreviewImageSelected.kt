package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the tapped image URL in state; whatever reads that state shows the preview.
 */
internal class PreviewImageSelected(private val previewImageUrlState: MutableState<String>) : (String) -> Unit {
    override fun invoke(url: String) {
        previewImageUrlState.value = url
    }

}
