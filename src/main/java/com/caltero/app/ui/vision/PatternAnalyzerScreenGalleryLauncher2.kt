package com.caltero.app.ui.vision

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PatternAnalyzerScreenGalleryLauncher2(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        galleryLauncher.launch("image/*")
    }
}
