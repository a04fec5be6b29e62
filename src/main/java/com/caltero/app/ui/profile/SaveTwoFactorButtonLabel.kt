package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

object SaveTwoFactorButtonLabel {
    @Composable
    operator fun invoke(buttonScope: androidx.compose.foundation.layout.RowScope) {
                    // Button label for saving the two-factor setting, in the theme's text1 colour
                    // at 12sp.
                    Text(
                        text = "ذخیره وضعیت 2FA",
                        color = CalteroUiUx.text1,
                        fontSize = 12.sp
                    )
    }
}
