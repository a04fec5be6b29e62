package com.caltero.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.R
import com.caltero.app.ui.theme.CalteroUiUx

// Icon for leaving multi-selection mode
internal val closeSelectionIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        "بستن حالت انتخاب",
        tint = CalteroUiUx.text1
    )
}

// Icon for deleting the selected conversations
internal val deleteChatsIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete,
        "حذف گفتگوها",
        tint = Color(0xFFEF4444)
    )
}

// Back navigation icon
internal val backIcon: @Composable () -> Unit = {
    Icon(
        painterResource(id = R.drawable.ic_nav_arrow_right),
        "بازگشت",
        modifier = Modifier.size(20.dp),
        tint = CalteroUiUx.text1
    )
}

// Confirm button label of the delete dialog
internal val deleteConfirmText: @Composable RowScope.() -> Unit = {
    Text(
        "حذف",
        color = Color(0xFFEF4444),
        fontWeight = FontWeight.Bold
    )
}

// Dismiss button label of the delete dialog
internal val deleteDismissText: @Composable RowScope.() -> Unit = {
    Text(
        "انصراف",
        color = CalteroUiUx.text2
    )
}

// Title of the delete dialog
internal val deleteDialogTitle: @Composable () -> Unit = {
    Text(
        "حذف گفتگو",
        modifier = Modifier.fillMaxWidth(),
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Right
    )
}
