/*
 * Sets ApiClient.currentPhone to norm when verification succeeds, then hands the result to onDone
 * unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

private class VerifyChangePhoneOtpCallback(
    private val norm: String,
    private val onDone: (Result<JSONObject>) -> Unit,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        // A failure leaves currentPhone as it was.
        if (result.isSuccess) ApiClient.currentPhone = norm
        @Suppress("UNCHECKED_CAST")
        onDone(result as Result<JSONObject>)
    }
}
