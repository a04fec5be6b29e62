package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import com.caltero.app.CalteroApiClient

import java.util.ArrayList

import org.json.JSONArray

/** Collects the non-blank order type names returned by the server; the current list is
 *  kept when none came back or the request failed. */
class OrderTypesLoaded(private val serverOrderTypes: MutableState<List<String>>) : CalteroApiClient.Callback<JSONArray> {
  /**
   * Entries that are not objects, or whose name is missing or blank, are skipped.
   */
  override fun onSuccess(result: JSONArray) {
    val list = ArrayList<String>()
    val length = result.length()
    for (i in 0 until length) {
      val item = result.optJSONObject(i) ?: continue
      val name = item.optString("name", "")
      if (name.isNotBlank()) list.add(name)
    }
    // An empty result keeps the previous list rather than clearing it.
    if (list.isNotEmpty()) serverOrderTypes.value = list
  }

  /**
   * Failures are ignored, so the previously shown order types remain.
   */
  override fun onError(error: String) {
  }
}
