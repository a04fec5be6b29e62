/*
 * Holds a JSON request whose method and path the caller chooses and that always goes out with auth
 * set to true, returning the Result from executeJsonSync.
 */
package com.caltero.app.core

import org.json.JSONObject

private class SaveMeasurementCall(
    private val method: String,
    private val path: String,
    private val body: JSONObject
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> {
        return ApiClient.executeJsonSync(method, path, body, auth = true)
    }
}
