package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.CalteroUiUx

internal object StoreStatusDialogCancelLabel {
    @Composable
    operator fun invoke(buttonScope: RowScope) = Text("انصراف", color = CalteroUiUx.text3)
}
