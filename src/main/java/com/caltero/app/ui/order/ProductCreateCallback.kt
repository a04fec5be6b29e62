package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import org.json.JSONObject

class ProductCreateCallback internal constructor(private val context: Context, private val prBusy: MutableState<Boolean>, private val showAddProductDialog: MutableState<Boolean>, private val prTitle: MutableState<String>, private val prPrice: MutableState<String>, private val refreshTrigger: MutableIntState) : CalteroApiClient.Callback<JSONObject> {
    /**
     * Clears busy first, then closes the dialog and empties title and price.
     */
    override fun onSuccess(res: JSONObject) {
        prBusy.value = false
        showAddProductDialog.value = false
        // Category, stock and description are kept and reappear on the next open.
        prTitle.value = ""
        prPrice.value = ""
        Toast.makeText(context, "\u0645\u062d\u0635\u0648\u0644 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062f\u0631 \u0641\u0631\u0648\u0634\u06af\u0627\u0647 \u062b\u0628\u062a \u0634\u062f", Toast.LENGTH_SHORT).show()
        // Bumping the trigger makes the screen reload its data.
        refreshTrigger.intValue = refreshTrigger.intValue + 1
    }

    /**
     * Leaves the dialog open with all inputs intact so the user can retry.
     */
    override fun onError(err: String) {
        // Busy must be reset on both paths or the submit label stays in progress.
        prBusy.value = false
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
    }
}
