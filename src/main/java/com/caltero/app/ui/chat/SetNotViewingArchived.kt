package com.caltero.app.ui.chat

import androidx.compose.runtime.MutableState

/**
 * Returns the chat list to the non-archived view when invoked.
 */
private class SetNotViewingArchived(private val isViewingArchived: MutableState<Boolean>) :
    Function0<Unit> {
  override operator fun invoke() {
    isViewingArchived.value = false
  }
}
