package com.caltero.app.ui.vision

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PatternAnalyzerScreenGalleryLauncher1(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    /**
     * Opens the picker filtered to any image MIME type; the chosen Uri, or null on cancel, arrives
     * in the launcher's callback.
     */
    override fun invoke() {
        galleryLauncher.launch("image/*")
    }
}
