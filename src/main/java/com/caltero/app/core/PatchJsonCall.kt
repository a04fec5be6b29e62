/*
 * Holds a PATCH of a JSON body to path and sends nothing until invoked, then returns the Result
 * from executeJsonSync as it is.
 */
package com.caltero.app.core

import org.json.JSONObject

private class PatchJsonCall(
    private val path: String,
    private val body: JSONObject,
    private val auth: Boolean
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> =
        ApiClient.executeJsonSync("PATCH", path, body, auth = auth)
}
