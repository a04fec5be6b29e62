/*
 * Discards the result, so a failed request produces no error or retry.
 */
package com.caltero.app.core

private object RegisterPushTokenCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
