package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.caltero.app.R
import com.caltero.app.ui.theme.CalteroUiUx

object DeleteIcon {
    @Composable
    operator fun invoke() {
                        // The Persian "delete" description lets screen readers announce the
                        // action. The red tint and 18dp size mark it as a small destructive
                        // control.
                        Icon(
                                                painter = painterResource(R.drawable.ic_cancel),
                            contentDescription = "حذف",
                            tint = CalteroUiUx.red,
                            modifier = Modifier.size(18.dp)
                        )
    }
}
