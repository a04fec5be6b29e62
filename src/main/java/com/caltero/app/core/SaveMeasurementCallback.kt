/*
 * Parses a successful JSON object into a MeasurementProfileDto through
 * ApiClient.parseMeasurementDto, and an error Result passes to onDone untouched.
 */
package com.caltero.app.core

import org.json.JSONObject

private class SaveMeasurementCallback(
    private val onDone: (Result<MeasurementProfileDto>) -> Unit
) : (Result<JSONObject>) -> Unit {
    override fun invoke(result: Result<JSONObject>) {
        result
            .map { obj -> ApiClient.parseMeasurementDto(obj) }
            .let(onDone)
    }
}
