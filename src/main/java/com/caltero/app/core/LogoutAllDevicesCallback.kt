/*
 * Calls ApiClient.logout on every outcome, success or failure, then forwards the unchanged result
 * to onDone.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class LogoutAllDevicesCallback(
    private val onDone: (Result<JSONObject>) -> Unit
) : (Result<JSONObject>) -> Unit {
    override fun invoke(result: Result<JSONObject>) {
        ApiClient.logout()
        onDone(result)
    }
}
