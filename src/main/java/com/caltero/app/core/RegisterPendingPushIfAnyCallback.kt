/*
 * Drops the result entirely, so success and failure look the same.
 */
package com.caltero.app.core

private object RegisterPendingPushIfAnyCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
