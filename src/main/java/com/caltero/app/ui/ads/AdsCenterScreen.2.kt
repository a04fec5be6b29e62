package com.caltero.app.ui.ads

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Header row for the active-campaigns list; bold 14sp in the main text colour marks it as a
 * section title above the campaign rows.
 */
private val lambda5: @Composable LazyItemScope.() -> Unit = {
    Text(text = "کمپین‌های فعال", modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp), color = CalteroUiUx.textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

/**
 * Empty-state row shown in place of campaigns; subtle colour and smaller 11.5sp text set it apart
 * from the header.
 */
private val lambda6: @Composable LazyItemScope.() -> Unit = {
    Text(text = "در حال حاضر کمپین فعالی ندارید.", modifier = Modifier.padding(horizontal = 16.dp), color = CalteroUiUx.textSubtle, fontSize = 11.5.sp)
}
