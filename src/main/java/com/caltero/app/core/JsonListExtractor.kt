package com.caltero.app.core

import org.json.JSONObject

/** Reads a list of objects from the first of the given keys that holds an array. */
object JsonListExtractor {
    fun extract(json: JSONObject, vararg keys: String): List<JSONObject> {
        val arr = keys.firstNotNullOfOrNull { json.optJSONArray(it) } ?: return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }
}
