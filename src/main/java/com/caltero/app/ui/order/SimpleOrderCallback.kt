package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Reports an order request's outcome to the user with a toast.
 */
class SimpleOrderCallback(
    private val context: Context,
    private val onRefresh: () -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        Toast.makeText(context, "عملیات با موفقیت در سرور ثبت شد", Toast.LENGTH_SHORT).show()
        // Refresh runs only after success, so failed requests leave the shown order unchanged.
        onRefresh()
    }
    override fun onError(error: String) {
        // The server's error text is shown as is, for longer than the success message.
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }
}
