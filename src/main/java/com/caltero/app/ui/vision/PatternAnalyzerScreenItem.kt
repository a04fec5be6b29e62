package com.caltero.app.ui.vision

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.ui.theme.CalteroTheme

// Image picker card shown as a list item of the analyzer screen
@Composable
internal fun LazyItemScope.PatternAnalyzerScreenItem(
    selectedImage: MutableState<Uri?>,
    galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) {
    // Fills the list width so the preview and picker span the row; surface color and small
    // elevation set it apart from the background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CalteroTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // Passes the mutable state down so the content can both show and replace the selected
        // image.
        PatternAnalyzerScreenCardContent(
            selectedImage = selectedImage,
            galleryLauncher = galleryLauncher
        )
    }
}
