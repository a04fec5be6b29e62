package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState

import com.caltero.app.CalteroApiClient

import org.json.JSONObject

class DeclineOrderCallback internal constructor(
    private val context: Context,
    private val refreshTrigger: MutableIntState
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(res: JSONObject) {
        Toast.makeText(context, "سفارش رد شد", Toast.LENGTH_SHORT).show()
        val current = getRefreshTrigger(refreshTrigger)
        setRefreshTrigger(refreshTrigger, current + 1)
    }
    override fun onError(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
    }
}
