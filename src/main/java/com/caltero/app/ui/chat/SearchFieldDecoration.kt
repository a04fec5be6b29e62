package com.caltero.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

// Shows a placeholder behind the search field while the query is empty.
private class SearchFieldDecoration(private val searchQuery: MutableState<String>,
    private val isViewingArchived: MutableState<Boolean>) {
  @Composable
  operator fun invoke(innerTextField: @Composable () -> Unit) {
    // The placeholder shows only while the query is empty and is drawn before the text field so
    // the field stays on top.
    if (this.searchQuery.value.length == 0) {
      // Placeholder wording follows whether the archive view is open, so users know which set of
      // chats the search covers.
      Text(text =
          if(this.isViewingArchived.value)
          "جستجو در آرشیو..."
          else
          "جستجو در پیام‌ها یا کاربران...", color = CalteroUiUx.Text3,
          fontSize = 13.sp)
    }
    // The inner field is always composed, so the field remains editable whether or not the
    // placeholder shows.
    innerTextField()
  }
}
