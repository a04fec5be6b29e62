package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import org.json.JSONObject
import androidx.compose.runtime.MutableIntState

internal class DeclineOrderCallback(private val context: Context, private val refreshTriggerState: MutableState<Int>) : CalteroApiClient.Callback<JSONObject> {
    /**
     * Bumping the refresh counter makes anything keyed on it reload the order after a successful
     * decline.
     */
    override fun onSuccess(res: JSONObject) {
        refreshTriggerState.value += 1
        Toast.makeText(context, "سفارش رد شد", Toast.LENGTH_SHORT).show()
    }

    /**
     * The error text is shown as is and the refresh counter is left unchanged, so the screen keeps
     * its current data.
     */
    override fun onError(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
    }

}

class DeclineOrderCallback2 internal constructor(
    private val context: Context,
    private val refreshTrigger: MutableIntState
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(res: JSONObject) {
        Toast.makeText(context, "سفارش رد شد", Toast.LENGTH_SHORT).show()
        val current = refreshTrigger.value
        refreshTrigger.value = current + 1
    }
    override fun onError(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
    }
}
