/*
 * Parses a successful JSON response into a DialogDto with ApiClient.parseDialogDto, and a failure
 * reaches onDone unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

private class OpenChatRoomCallback(
    private val onDone: (Result<DialogDto>) -> Unit
) : (Result<JSONObject>) -> Unit {
    override fun invoke(result: Result<JSONObject>) {
        result
            .map { json -> ApiClient.parseDialogDto(json) }
            .let(onDone)
    }
}
