/*
 * Verifies an OTP with a synchronous, unauthenticated POST. When the reply carries an access
 * token, it stores both tokens and the user, then registers any pending push.
 */
package com.caltero.app.core

import org.json.JSONObject
import com.caltero.app.core.ApiClient.optStr

private class VerifyOtpCall(
    private val body: JSONObject,
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> {
        val result = ApiClient.executeJsonSync(
            method = "POST",
            path = "auth/otp/verify/",
            body = body,
            auth = false,
            skipAuthHeader = true
        )
        (result.getOrNull() as? JSONObject)?.let { json ->
            val access = json.optStr("access")
            // A blank token skips all session updates, and the result is returned either way.
            if(access.isNotBlank()) {
                ApiClient.accessToken = access
                ApiClient.refreshToken = json.optStr("refresh")
                ApiClient.saveUserObj(json.optJSONObject("user"))
                ApiClient.registerPendingPushIfAny()
            }
        }
        return result
    }
}
