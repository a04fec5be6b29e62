/*
 * Does nothing with the result, so errors are neither reported nor retried.
 */
package com.caltero.app.core

private object MarkChatRoomReadCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
