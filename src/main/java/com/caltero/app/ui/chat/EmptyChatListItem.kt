package com.caltero.app.ui.chat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.R
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Reads searchQuery on each composition, so the headline switches between the no-chats and
 * no-results text as the query changes. The item scope is taken but not used.
 */
internal class EmptyChatListItem(
    private val searchQuery: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Spacer(modifier = Modifier.height(16.dp))
        // The empty contentDescription leaves the icon without a spoken label.
        Icon(
            painter = painterResource(R.drawable.ic_chat_bubble),
            contentDescription = "",
            modifier = Modifier.size(40.dp),
            tint = CalteroUiUx.purple
        )
        Spacer(modifier = Modifier.height(10.dp))
        // An empty query means the list is empty in itself; any other query means the filter
        // removed every room.
        Text(
            text = if (searchQuery.value.isEmpty()) "هنوز گفتگویی ندارید" else "گفتگویی یافت نشد",
            color = CalteroUiUx.text1,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "شروع گفتگو با خیاطان و کاربران رسمی نژوا:",
            color = CalteroUiUx.text2,
            fontSize = 12.5.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
    }
}
