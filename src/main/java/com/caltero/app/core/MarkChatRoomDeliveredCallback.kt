/*
 * Discards the result, so neither success nor failure triggers any follow-up.
 */
package com.caltero.app.core

private object MarkChatRoomDeliveredCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
