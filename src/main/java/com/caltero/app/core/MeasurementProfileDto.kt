/*
 * Holds one named profile's body measurements in centimetres plus an update label; JSON parsing is
 * delegated to ApiClient.parseMeasurementDto.
 */
package com.caltero.app.core

import org.json.JSONObject

data class MeasurementProfileDto(
    val id: Int,
    val title: String,
    val chestCm: Float,
    val waistCm: Float,
    val hipsCm: Float,
    val sleeveCm: Float,
    val shirtLengthCm: Float,
    val pantsLengthCm: Float,
    val shoulderCm: Float,
    val collarCm: Float,
    val updatedAtLabel: String,
) {
    companion object {
        fun fromJson(json: JSONObject): MeasurementProfileDto = ApiClient.parseMeasurementDto(json)
    }
}
