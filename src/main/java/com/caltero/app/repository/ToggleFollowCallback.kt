package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

class ToggleFollowCallback(
    private val callback: (Boolean, String?) -> Unit,
    private val isFollowing: Boolean
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        // If the response omits "following", the requested toggle (the opposite of the prior
        // state) is assumed to have taken effect.
        val following = result.optBoolean("following", !isFollowing)
        callback(following, null)
    }
    /**
     * Passes the prior state back with the error so the caller can restore its display.
     */
    override fun onError(error: String) {
        // Revert optimistic update
        callback(isFollowing, error)
    }
}
