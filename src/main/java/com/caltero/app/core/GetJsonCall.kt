/*
 * Holds a GET of path and runs it only when invoked, returning the Result from executeJsonSync as
 * it is.
 */
package com.caltero.app.core

private class GetJsonCall(
    private val path: String,
    private val auth: Boolean
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> =
        ApiClient.executeJsonSync("GET", path, body = null, auth = auth)
}
