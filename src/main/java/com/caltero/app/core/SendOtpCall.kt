/*
 * Runs the OTP send request synchronously and returns its raw result. It posts the given body with
 * no authentication and no auth header.
 */
package com.caltero.app.core

import org.json.JSONObject

private class SendOtpCall(
    private val body: JSONObject,
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> = ApiClient.executeJsonSync(
        method = "POST",
        path = "auth/otp/send/",
        body = body,
        auth = false,
        skipAuthHeader = true
    )
}
