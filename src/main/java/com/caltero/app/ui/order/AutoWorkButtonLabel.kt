package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.calteroTypography

/**
 * The RowScope receiver means it only fits inside a Row, such as a button's content. Style is
 * labelMedium.
 */
internal object AutoWorkButtonLabel {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            "اعمال خودکار دستمزد و زمان پیشنهادی کارشناسی",
            style = calteroTypography.labelMedium,
        )
    }
}
