package com.caltero.app.repository

import com.caltero.app.CalteroApiClient

/**
 * Unlike post deletion, this forwards the server's Boolean, so success can still report false.
 */
class DeleteUserAddressCallback(private val callback: (Boolean, String?) -> Unit) : CalteroApiClient.Callback<Boolean> {
    override fun onSuccess(result: Boolean) {
        callback.invoke(result, null)
    }
    override fun onError(error: String) {
        callback.invoke(false, error)
    }
}
