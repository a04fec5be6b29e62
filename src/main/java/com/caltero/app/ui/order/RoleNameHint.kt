package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Placeholder for the pattern field; no style is set, so it inherits the surrounding text style.
 */
internal object RoleNameHint {
    @Composable
    operator fun invoke() {
        Text("نام نقش (مثلاً پرکار مکرانی، پلی‌وار، جوک یا گل‌سرخ)، رنگ‌بندی نخ ابریشم و جزئیات اجرای طرح روی پارچه...")
    }
}
