package com.caltero.app.ui.shop

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState

import com.caltero.app.CalteroApiClient

import org.json.JSONObject

// Callback for adding a product; on success it bumps the screen's refresh key.
class MyStoreRefreshCallback(
    private val context: Context,
    private val refreshKey: MutableIntState
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        Toast.makeText(context, "محصول با موفقیت اضافه شد.", Toast.LENGTH_SHORT).show()
        // Changing the key is what makes the screen reload, so a successful add shows the new
        // product.
        refreshKey.intValue = refreshKey.intValue + 1
    }
    override fun onError(error: String) {
        // A blank error message falls back to a fixed failure text, and the long duration is used.
        Toast.makeText(context, error.ifBlank { "افزودن محصول انجام نشد." }, Toast.LENGTH_LONG).show()
    }
}
