/*
 * Converts a JSON reply into measurement profiles for onDone and forwards failures with their
 * original exception.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchMeasurementsCallback(private val onDone: (Result<List<MeasurementProfileDto>>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { json ->
            val arr = json.optJSONArray("results") ?: org.json.JSONArray()
            val list = (0 until arr.length()).map { ApiClient.parseMeasurementDto(arr.getJSONObject(it)) }
            onDone(Result.success(list))
        }, onFailure = { onDone(Result.failure(it)) })
    }
}
