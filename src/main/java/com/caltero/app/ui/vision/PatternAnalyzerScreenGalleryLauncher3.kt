package com.caltero.app.ui.vision

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PatternAnalyzerScreenGalleryLauncher3(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    /**
     * Launching before the launcher is registered in composition throws, so invoke only from UI
     * events.
     */
    override fun invoke() {
        galleryLauncher.launch("image/*")
    }
}
