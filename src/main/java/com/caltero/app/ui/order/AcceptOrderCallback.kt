package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import org.json.JSONObject

class AcceptOrderCallback internal constructor(private val context: Context, private val acceptBusy: MutableState<Boolean>, private val acceptTargetOrder: MutableState<JSONObject?>, private val refreshTrigger: MutableIntState) : CalteroApiClient.Callback<JSONObject> {
    /**
     * Clearing acceptTargetOrder closes the accept form only after the server confirms.
     */
    override fun onSuccess(res: JSONObject) {
        acceptBusy.value = false
        acceptTargetOrder.value = null
        Toast.makeText(context, "\u0633\u0641\u0627\u0631\u0634 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u067e\u0630\u06cc\u0631\u0641\u062a\u0647 \u0634\u062f", Toast.LENGTH_SHORT).show()
        // Bumping the trigger makes the screen reload its data.
        refreshTrigger.intValue = refreshTrigger.intValue + 1
    }

    /**
     * The target stays set so the form remains open with its inputs for a retry.
     */
    override fun onError(err: String) {
        acceptBusy.value = false
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
    }
}
