/*
 * Drops the result, so a failure produces no error and no retry.
 */
package com.caltero.app.core

private object MarkStoryViewedCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
