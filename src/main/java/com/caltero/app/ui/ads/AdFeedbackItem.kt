package com.caltero.app.ui.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Shows the error and success messages of the ad screen; a null value hides its banner.
 */
@Composable
fun AdsStatusMessages(
    error: String?,
    success: String?,
) {
        // Padding before clip and background leaves an outer margin, and the padding after them
        // insets the text inside the rounded tinted box.
        error?.let { Text(it, modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp).clip(RoundedCornerShape(14.dp)).background(Color(0xFF3B1818)).padding(12.dp), color = CalteroUiUx.red, fontSize = 12.sp) }
        // Both banners can show at once if both are non-null, since nothing here clears the other
        // one.
        success?.let { Text(it, modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp).clip(RoundedCornerShape(14.dp)).background(Color(0xFF12301F)).padding(12.dp), color = CalteroUiUx.green, fontSize = 12.5.sp, fontWeight = FontWeight.Bold) }
}
