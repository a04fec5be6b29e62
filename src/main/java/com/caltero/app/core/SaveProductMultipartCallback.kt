/*
 * Turns a successful JSON object into a ProductDto through ApiClient.parseProductDto and delivers
 * the Result to onDone, passing a failure on unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

private class SaveProductMultipartCallback(
    private val onDone: (Result<ProductDto>) -> Unit
) : (Result<JSONObject>) -> Unit {
    override fun invoke(result: Result<JSONObject>) {
        result
            .map { obj -> ApiClient.parseProductDto(obj) }
            .let(onDone)
    }
}
