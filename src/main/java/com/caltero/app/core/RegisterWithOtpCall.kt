package com.caltero.app.core

import org.json.JSONObject

private class RegisterWithOtpCall(
    private val body: JSONObject
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> {
        // auth is false and skipAuthHeader is true, so no stored token is attached to this sign-in
        // request.
        val r = ApiClient.executeJsonSync("POST", "auth/otp/register/", body, auth = false, skipAuthHeader = true)
        (r.getOrNull() as? JSONObject)?.let { obj ->
            with(ApiClient) {
                val access = obj.optStr("access")
                // Tokens and user are stored only when a non-blank access token comes back;
                // otherwise session state is untouched.
                if (access.isNotBlank()) {
                    accessToken = access
                    refreshToken = obj.optStr("refresh")
                    saveUserObj(obj.optJSONObject("user"))
                    // Onboarding counts as done once registration issues tokens.
                    hasCompletedOnboarding = true
                }
            }
        }
        // The raw result is returned even after session state is stored.
        return r
    }
}
