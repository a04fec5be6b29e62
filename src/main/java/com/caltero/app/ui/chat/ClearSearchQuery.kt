package com.caltero.app.ui.chat

import androidx.compose.runtime.MutableState

/**
 * Resets the query to empty, which brings back the search placeholder.
 */
private class ClearSearchQuery(private val searchQuery: MutableState<String>) : Function0<Unit> {
  override operator fun invoke() {
    searchQuery.value = ""
  }
}
