package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/* compiled from: WorkbenchScreen.kt */
internal object ProgressReportDialogTitle {

    /**
     * Dialog title in the primary Text1 colour. It is bold at 16sp, which sets it above the 12sp
     * hints and labels.
     */
    @JvmField
    val lambda: @Composable () -> Unit = {
        Text("ثبت گزارش پیشرفت پروژه دوخت", color = CalteroUiUx.Text1, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
