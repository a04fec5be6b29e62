package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

import com.caltero.app.ui.common.optCleanString

import org.json.JSONArray

private class SavedAddressesLoader(
    private val savedAddresses: MutableState<List<SavedUserAddress>>,
    private val selectedAddressId: MutableState<Int?>,
    private val recipientName: MutableState<String>,
    private val recipientPhone: MutableState<String>,
    private val city: MutableState<String>,
    private val postalCode: MutableState<String>,
    private val addressText: MutableState<String>
) : (JSONArray?, String?) -> Unit {
    override fun invoke(array: JSONArray?, message: String?) {
        // On a null array the current addresses and form fields stay unchanged.
        if (array == null) return
        val loaded = buildList {
            for (i in 0 until array.length()) {
                // Entries that are not JSON objects are skipped rather than failing the load.
                val item = array.optJSONObject(i) ?: continue
                add(
                    SavedUserAddress(
                        id = item.optInt("id"),
                        title = item.optCleanString("title", "آدرس منتخب"),
                        recipientName = item.optCleanString("recipient_name", ""),
                        phone = item.optCleanString("phone", item.optCleanString("phone_number", "")),
                        city = item.optCleanString("city", ""),
                        postalCode = item.optCleanString("postal_code", ""),
                        addressText = item.optCleanString("address", item.optCleanString("full_address", ""))
                    )
                )
            }
        }
        // Replaces the whole list, so an empty array clears previously saved addresses.
        savedAddresses.value = loaded
        // Only a non-empty result prefills the form, always from the first address; an empty list
        // leaves the typed fields untouched.
        loaded.firstOrNull()?.let { address ->
            selectedAddressId.value = address.id
            recipientName.value = address.recipientName
            recipientPhone.value = address.phone
            city.value = address.city
            postalCode.value = address.postalCode
            addressText.value = address.addressText
        }
    }
}
