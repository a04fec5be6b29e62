/*
 * Shows the user's saved addresses, fetched from ApiClient into an in-memory list and redrawn as a
 * column of cells after each successful fetch. createView builds a header, a scrolling column and
 * a fixed add button, then starts the first load. Adding, editing, setting a default and deleting
 * each end by calling loadAddresses again, so the list always comes from a fresh fetch and never
 * from local edits. Tapping a cell either returns its raw JSON through the optional callback and
 * closes, or opens an action sheet.
 */
package com.caltero.app.ui.screens.profile

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optBoolSafe
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.PillActionButton
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lists the user's saved addresses. When [onAddressSelected] is set, tapping an address
 * returns it and closes the screen; otherwise a sheet with address actions is shown.
 */
class UserAddressesScreen(
    private val onAddressSelected: ((JSONObject) -> Unit)? = null
) : BaseFragment() {

    /**
     * Assigned in createView; renderAddresses reads it, so a render before createView runs would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var listContainer: LinearLayout
    /**
     * Holds the most recent successful fetch, replaced as a whole each time rather than merged.
     */
    private val addresses = ArrayList<JSONObject>()

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // 1. Header
        root.addView(AtomicHeaderBar(
            context,
            "آدرس‌های من",
            "مدیریت نشانی ارسال محصولات و سفارش‌ها",
            leftActionText = "جدید +",
            onBack = { finishFragment() },
            onAction = {
                presentFragment(AddOrEditAddressScreen(null) {
                    // Runs after the add screen saves, reloading from the server instead of
                    // inserting the new address locally.
                    loadAddresses(context)
                })
            }
        ))

        // 2. Scroll Address List
        val scroll = ScrollView(context)
        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Bottom padding covers the navigation bar plus 80dp, which is more than the fixed
            // button's 52dp height and 14dp margin, so the last cell can scroll clear of the
            // button.
            setPadding(0, AndroidUtilities.dp(8f), 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(80f))
        }
        listContainer = col
        scroll.addView(col)
        // Height 0 with weight 1 gives the scroll view all the space left between the header and
        // the fixed button.
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // 3. Fixed Add Button
        root.addView(PillActionButton(
            context,
            "+ افزودن آدرس جدید",
            PillActionButton.Style.ACCENT,
            onClick = {
                presentFragment(AddOrEditAddressScreen(null) {
                    loadAddresses(context)
                })
            }
        ), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)).apply {
            leftMargin = AndroidUtilities.dp(16f)
            rightMargin = AndroidUtilities.dp(16f)
            // Adding the navigation bar height keeps the button above the system navigation area.
            bottomMargin = AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(14f)
        })

        // The first fetch starts while the view is built, so the list starts empty until the
        // callback renders it.
        loadAddresses(context)
        return root
    }

    /**
     * On success the list is cleared, refilled and rendered; on failure the old list and views
     * stay and only a toast appears. A response without a results array counts as empty and shows
     * the empty-state text.
     */
    fun loadAddresses(context: Context) {
        ApiClient.fetchUserAddresses { result ->
            result.fold(
                onSuccess = { resp ->
                    val arr = resp.optJSONArray("results") ?: JSONArray()
                    addresses.clear()
                    for (i in 0 until arr.length()) {
                        // getJSONObject throws JSONException if an element is not a JSON object.
                        addresses.add(arr.getJSONObject(i))
                    }
                    renderAddresses(context)
                },
                onFailure = { e ->
                    showToast(context, e.message ?: "خطا در دریافت آدرس‌ها")
                }
            )
        }
    }

    private fun renderAddresses(context: Context) {
        // Clearing first stops repeated loads from stacking duplicate cells.
        listContainer.removeAllViews()
        // The empty state replaces the list and returns before the cell loop.
        if (addresses.isEmpty()) {
            val empty = TextView(context).apply {
                text = "هنوز آدرسی ثبت نشده است.\nروی دکمه + افزودن آدرس جدید بزنید."
                typeface = AndroidUtilities.fontRegular
                textSize = 14f
                setTextColor(Theme.colorTextMuted)
                gravity = Gravity.CENTER
                setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(48f), AndroidUtilities.dp(24f), AndroidUtilities.dp(48f))
            }
            listContainer.addView(empty)
            return
        }

        for (addr in addresses) {
            val id = addr.optIntSafe("id")
            val title = addr.optStr("title", "آدرس")
            val province = addr.optStr("province")
            val city = addr.optStr("city")
            val address = addr.optStr("address")
            val postal = addr.optStr("postal_code")
            val defaultFlag = addr.optBoolSafe("is_default", false)

            // A default address gets a suffix on its title and is drawn with the accent style.
            val displayTitle = if (defaultFlag) "$title (پیش‌فرض) ★" else title
            // Blank parts are dropped before joining; for example province "A", empty city,
            // address "B" and postal "123" give "A • B • کدپستی: 123".
            val subtitle = listOf(province, city, address, if (postal.isNotBlank()) "کدپستی: $postal" else "")
                .filter { it.isNotBlank() }
                .joinToString(" • ")

            val cell = SettingTextCell(context).apply {
                bind(displayTitle, subtitle, isAccent = defaultFlag)
                setOnClickListener {
                    // In selection mode the raw address object is handed back and the screen
                    // closes, with no action sheet.
                    if (onAddressSelected != null) {
                        onAddressSelected.invoke(addr)
                        finishFragment()
                    } else {
                        // Direct actions (edit/delete/set default)
                        BottomSheet(context, title, listOf(
                            BottomSheet.SheetItem("انتخاب به‌عنوان پیش‌فرض", isAccent = true),
                            BottomSheet.SheetItem("ویرایش آدرس"),
                            BottomSheet.SheetItem("حذف آدرس", isDestructive = true)
                        )) { idx ->
                            when (idx) {
                                // Sheet indexes follow the order of the items listed above, so
                                // reordering the items means updating these branches too. Setting
                                // the default resends every field with the default flag true and
                                // the same id.
                                0 -> {
                                    // Set as default by resubmitting the address with the default flag
                                    ApiClient.saveUserAddress(
                                        title, province, city, address, postal, addr.optStr("landline"), true, id
                                    ) {
                                        loadAddresses(context)
                                    }
                                }
                                1 -> {
                                    // Edit
                                    presentFragment(AddOrEditAddressScreen(
                                        existing = addr,
                                        onSaved = { loadAddresses(context) }
                                    ))
                                }
                                // The toast and reload both run inside the delete call's callback.
                                2 -> {
                                    // Delete
                                    ApiClient.deleteUserAddress(id) {
                                        showToast(context, "آدرس حذف شد")
                                        loadAddresses(context)
                                    }
                                }
                            }
                        }.show()
                    }
                }
            }
            listContainer.addView(cell)
        }
    }
}
