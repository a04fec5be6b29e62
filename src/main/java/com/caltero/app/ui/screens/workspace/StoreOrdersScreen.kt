/*
 * Shows the user's shop orders as a tappable list, with tabs that switch between orders they
 * bought and orders placed with their own store. Changing tabs rewrites asSeller and reloads the
 * list. Each load first paints the cached orders for that role, then asks ApiClient for fresh
 * ones. The fresh orders are stored in CalteroStorage under the same role and repainted only if
 * the tab is still the same. Tapping a row opens StoreOrderDetailScreen for that order.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.StoreOrderDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.HorizontalPillTabs

/**
 * asSeller is a var because the tab callback rewrites it; the header subtitle is computed once
 * from the constructor value and stays as it is when tabs change.
 */
class StoreOrdersScreen(private var asSeller: Boolean = false) : BaseFragment() {

    private lateinit var listContainer: LinearLayout

    override fun createView(context: Context): View {
        val frame = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg.toInt())
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        val header = AtomicHeaderBar(
            context = context,
            title = "سفارش‌های فروشگاهی",
            subtitle = if (asSeller) "سفارش‌های دریافتی فروشگاه من" else "خریدهای من از فروشگاه نژوا",
            onBack = { finishFragment() }
        )
        frame.addView(header)

        val tabs = HorizontalPillTabs(context, listOf("خریدهای من", "سفارش‌های مشتریان فروشگاهم")) { idx ->
            asSeller = (idx == 1)
            loadStoreOrders(context)
        }
        tabs.select(if (asSeller) 1 else 0)
        frame.addView(tabs)

        val scroll = ScrollView(context)
        listContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, AndroidUtilities.dp(6f), 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(24f))
        }
        scroll.addView(listContainer)
        // Zero height with weight 1 lets the scroll view take whatever vertical space the header
        // and tabs leave.
        frame.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // This call comes after listContainer is assigned, because renderList writes into it.
        loadStoreOrders(context)
        return frame
    }

    private fun loadStoreOrders(context: Context) {
        // Read from caches immediately, then trigger any async backend fetch
        val cached = CalteroStorage.storeOrdersCache.filter { it.role == if (asSeller) "seller" else "customer" }
        renderList(context, cached)
        // The role is captured when the request is made, and the callback compares it with the
        // live asSeller. If the user requests customer orders and then switches to the seller tab,
        // the customer reply is still cached but not drawn over the seller list.
        val seller = asSeller
        ApiClient.fetchWorkbench("shop", if (asSeller) "seller" else "") { res ->
            val json = res.getOrNull() ?: return@fetchWorkbench
            val results = json.optJSONArray("results") ?: return@fetchWorkbench
            val list = mutableListOf<StoreOrderDto>()
            for (i in 0 until results.length()) {
                // Each parsed order is tagged with the requested role so the cache filter at the
                // top of this method can tell buyer and seller entries apart.
                val dto = ApiClient.parseStoreOrderDto(results.getJSONObject(i)).copy(role = if (seller) "seller" else "customer")
                list.add(dto)
            }
            CalteroStorage.saveStoreOrders(list, if (seller) "seller" else "customer")
            if (seller == asSeller) renderList(context, list)
        }
    }

    private fun renderList(context: Context, list: List<StoreOrderDto>) {
        listContainer.removeAllViews()
        if (list.isEmpty()) {
            listContainer.addView(TextView(context).apply {
                text = "سفارش فروشگاهی یافت نشد."
                typeface = AndroidUtilities.fontRegular
                setTextColor(Theme.colorTextMuted)
                gravity = Gravity.CENTER
                setPadding(0, AndroidUtilities.dp(48f), 0, 0)
            })
            return
        }
        // Each row is titled with the first line item's product title, or with an order-code label
        // when the order has no items. The subtitle joins the status with the total converted from
        // rial to toman.
        list.forEach { item ->
            val primaryProduct = item.items.firstOrNull()
            val titlePro = primaryProduct?.productTitle ?: "سفارش ${item.code}"
            val sub = "${item.statusDisplay} • ${AndroidUtilities.formatRialAsToman(item.totalRial)}"
            val cell = SettingTextCell(context)
            cell.bind("$titlePro (${item.code})", sub)
            cell.setOnClickListener { presentFragment(StoreOrderDetailScreen(item)) }
            listContainer.addView(cell)
        }
    }
}
