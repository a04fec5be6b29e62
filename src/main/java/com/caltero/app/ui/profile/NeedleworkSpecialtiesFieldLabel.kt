package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Needlework and embroidery specialties field label
val NeedleworkSpecialtiesFieldLabel: @Composable () -> Unit = {
    Text("تخصص‌های سوزن‌دوزی و گلدوزی (پلیوار، جوک، پندول...)")
}
