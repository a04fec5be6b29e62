/*
 * Holds everything needed for a multipart request, namely method, path, text fields, file parts
 * and the auth flag, and sends it only when invoked, returning the Result from
 * executeMultipartSync.
 */
package com.caltero.app.core

private class PostMultipartCall(
    private val method: String,
    private val path: String,
    private val fields: Map<String, String>,
    private val files: List<ApiClient.MultipartFilePart>,
    private val auth: Boolean
) : () -> Result<Any?> {
    override fun invoke(): Result<Any?> =
        ApiClient.executeMultipartSync(method, path, fields, files, auth = auth)
}
