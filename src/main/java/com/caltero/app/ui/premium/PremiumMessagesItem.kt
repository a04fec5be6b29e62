package com.caltero.app.ui.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Shows the error and success banners in this order; each one is drawn only while its state is
 * non-null, so both can appear together.
 */
private class PremiumMessagesItem(
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // A null error draws nothing, but an empty string still draws an empty red box.
        error.value?.let { message ->
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFF3B1818))
                    .padding(12.dp),
                color = CalteroUiUx.red,
                fontSize = 12.sp,
            )
        }
        // The success banner uses a slightly larger, bold font so it stands out from the error
        // above it.
        success.value?.let { message ->
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFF12301F))
                    .padding(12.dp),
                color = CalteroUiUx.green,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
