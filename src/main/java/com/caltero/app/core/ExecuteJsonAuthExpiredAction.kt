/*
 * Invokes ApiClient's optional auth-expired hook, and does nothing when it is unset.
 */
package com.caltero.app.core

internal object ExecuteJsonAuthExpiredAction : () -> Unit {
    override fun invoke() {
        ApiClient.onAuthExpired?.invoke()
    }
}
