/*
 * Stores a DELETE request and sends nothing until invoke runs it through
 * ApiClient.executeJsonSync.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class DeleteJsonRequest(
    private val path: String,
    private val body: JSONObject,
    private val auth: Boolean
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> = ApiClient.executeJsonSync("DELETE", path, body, auth)
}
