package com.caltero.app.ui.profile

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

private class PickPhotoAction(
    private val photoPickerLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        photoPickerLauncher.launch("image/*")
    }
}
