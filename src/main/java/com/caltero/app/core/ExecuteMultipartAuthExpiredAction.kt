/*
 * Calls ApiClient.onAuthExpired if one is set, and otherwise does nothing.
 */
package com.caltero.app.core

internal object ExecuteMultipartAuthExpiredAction : () -> Unit {
    override fun invoke() {
        ApiClient.onAuthExpired?.invoke()
    }
}
