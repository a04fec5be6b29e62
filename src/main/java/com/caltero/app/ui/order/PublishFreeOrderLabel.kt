package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.calteroTypography

/**
 * The RowScope receiver restricts use to a Row, typically a button or checkbox row. Style is
 * labelLarge.
 */
internal object PublishFreeOrderLabel {
    @Composable
    operator fun RowScope.invoke() {
        Text("انتشار به عنوان سفارش آزاد (پیشنهاد قیمت از همه سوزن‌دوزان)", style = calteroTypography.labelLarge)
    }
}
