/*
 * Parses a profile-detail reply with ApiClient.parseProfileDetailDto for onDone, and a failed
 * Result reaches onDone with its original exception.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchProfileDetailCallback(private val onDone: (Result<ProfileDetailDto>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { onDone(Result.success(ApiClient.parseProfileDetailDto(it))) }, onFailure = { onDone(Result.failure(it)) })
    }
}
