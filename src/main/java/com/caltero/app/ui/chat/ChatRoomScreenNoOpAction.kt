package com.caltero.app.ui.chat

/**
 * Singleton no-op callback; every invocation does nothing and returns Unit, so one shared instance
 * can be passed anywhere a () -> Unit is required.
 */
internal object ChatRoomScreenNoOpAction : () -> Unit {
    override fun invoke() {}
}
