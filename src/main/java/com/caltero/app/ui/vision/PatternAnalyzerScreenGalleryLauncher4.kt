package com.caltero.app.ui.vision

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PatternAnalyzerScreenGalleryLauncher4(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    /**
     * Each call starts a new picker request; results return through the shared launcher's
     * callback, not here.
     */
    override fun invoke() {
        galleryLauncher.launch("image/*")
    }
}
