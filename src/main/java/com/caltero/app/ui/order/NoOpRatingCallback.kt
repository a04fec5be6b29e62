package com.caltero.app.ui.order

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

// The outcome of the tailor rating request is ignored.
class NoOpRatingCallback : CalteroApiClient.Callback<JSONObject> {
    /**
     * Nothing is shown or refreshed for this request, whether it succeeds or fails.
     */
    override fun onSuccess(result: JSONObject) {}
    override fun onError(error: String) {}
}
