package com.caltero.app.repository

import com.caltero.app.CalteroApiClient

/**
 * Any successful delivery reports true, even when the returned Boolean is false.
 */
class DeletePostCallback(private val callback: (Boolean, String?) -> Unit) : CalteroApiClient.Callback<Boolean> {
    override fun onSuccess(result: Boolean) {
        callback.invoke(true, null)
    }
    override fun onError(error: String) {
        callback.invoke(false, error)
    }
}
