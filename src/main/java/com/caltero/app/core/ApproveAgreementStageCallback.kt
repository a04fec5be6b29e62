/*
 * Turns a raw request result into a parsed agreement and passes it, or the original error, to
 * onDone.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class ApproveAgreementStageCallback(
    private val onDone: (Result<AgreementDto>) -> Unit
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let { error ->
            onDone(Result.failure(error))
            return
        }
        val response = result.getOrNull() as JSONObject
        // The body may either wrap the agreement under "agreement" or be the agreement object
        // itself.
        val agreementObj = response.optJSONObject("agreement") ?: response
        onDone(Result.success(ApiClient.parseAgreementDto(agreementObj)))
    }
}
