package com.caltero.app.models

import org.json.JSONException
import org.json.JSONObject

/**
 * Every field defaults to 0f, so a fresh instance sends 0 for each key.
 */
data class BodyMeasurements(
    var chest: Float = 0f,
    var waist: Float = 0f,
    var hips: Float = 0f,
    var sleeve: Float = 0f,
    var shirtLength: Float = 0f,
    var pantsLength: Float = 0f,
    var shoulder: Float = 0f,
    var collar: Float = 0f,
    var height: Float = 0f,
    var weight: Float = 0f,
) {
    /**
     * Keys use snake_case, so shirtLength and pantsLength are sent as shirt_length and
     * pants_length.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("chest", chest)
            put("waist", waist)
            put("hips", hips)
            put("sleeve", sleeve)
            put("shirt_length", shirtLength)
            put("pants_length", pantsLength)
            put("shoulder", shoulder)
            put("collar", collar)
            put("height", height)
            put("weight", weight)
        }
    }
}
