package com.caltero.app.ui.chat

import androidx.compose.runtime.MutableState

private class SearchQueryChanged(private val searchQuery: MutableState<String>) :
    Function1<String, Unit> {
  /**
   * Stores every edit verbatim, including an empty string, so the placeholder reappears once the
   * field is cleared.
   */
  override operator fun invoke(it: String) {
    searchQuery.value = it
  }
}
