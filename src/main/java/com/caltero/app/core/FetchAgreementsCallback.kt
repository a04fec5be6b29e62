/*
 * Parses the agreements listed under "results" in a raw response and forwards any failure to
 * onDone unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchAgreementsCallback(
    private val onDone: (Result<List<AgreementDto>>) -> Unit
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let { error ->
            onDone(Result.failure(error))
            return
        }
        val body = result.getOrNull() as JSONObject
        // A body without a "results" array yields an empty list rather than a failure.
        val results = body.optJSONArray("results") ?: org.json.JSONArray()
        // getJSONObject throws if any entry is not a JSON object.
        onDone(Result.success((0 until results.length()).map { ApiClient.parseAgreementDto(results.getJSONObject(it)) }))
    }
}
