/*
 * Ignores the result, so success and failure are both dropped without effect.
 */
package com.caltero.app.core

private object MarkAllNotificationsReadCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
