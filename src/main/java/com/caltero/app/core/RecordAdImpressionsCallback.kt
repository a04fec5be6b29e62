/*
 * Ignores the result, so a failed request goes unreported.
 */
package com.caltero.app.core

private object RecordAdImpressionsCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
