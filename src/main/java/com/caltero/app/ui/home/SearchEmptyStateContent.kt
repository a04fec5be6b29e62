package com.caltero.app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

internal class SearchEmptyStateContent(
    val searchQuery: MutableState<String>,
    val selectedCategory: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 60.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The welcome text shows only when the query is blank and the category is exactly
                // "همه"; any other filter shows the no-posts message.
                Text(
                    text = if (searchQuery.value.isBlank() && selectedCategory.value == "همه"
                    ) "به نژوا خوش آمدید" else "پستی در این دسته\u200cبندی یافت نشد",
                    color = CalteroUiUx.textMain,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Uses the same condition as the title above, so both texts must be changed
                // together to stay matched.
                Text(
                    text = if (searchQuery.value.isBlank() && selectedCategory.value == "همه"
                    ) "از منوی پایین روی + بزنید و یک سفارش یا پست جدید ثبت کنید." else "دسته\u200cبندی دیگری را انتخاب کنید یا فیلتر را به «همه» تغییر دهید.",
                    color = CalteroUiUx.textMuted,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )
            }
        }
    }
}
