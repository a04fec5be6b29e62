/*
 * Submits a two-factor code with a synchronous POST and no auth header. A reply with a non-blank
 * access token updates the stored tokens and the saved user.
 */
package com.caltero.app.core

import org.json.JSONObject
import com.caltero.app.core.ApiClient.optStr

private class VerifyTwoFactorCall(
    private val body: JSONObject,
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> {
        val result = ApiClient.executeJsonSync(
            method = "POST",
            path = "auth/2fa/verify/",
            body = body,
            auth = false,
            skipAuthHeader = true
        )
        (result.getOrNull() as? JSONObject)?.let { json ->
            val access = json.optStr("access")
            if(access.isNotBlank()) {
                ApiClient.accessToken = access
                ApiClient.refreshToken = json.optStr("refresh")
                ApiClient.saveUserObj(json.optJSONObject("user"))
            }
        }
        // The result is returned unchanged, so callers still see failures and replies without
        // tokens.
        return result
    }
}
