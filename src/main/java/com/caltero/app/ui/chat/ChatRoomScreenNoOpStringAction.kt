package com.caltero.app.ui.chat

/**
 * Shared no-op callback taking a String; the argument is ignored, so any value, including an empty
 * string, has no effect.
 */
internal object ChatRoomScreenNoOpStringAction : (String) -> Unit {
    override fun invoke(it: String) {}
}
