/*
 * Hosts one signed-in workspace with three tabs (orders, store, tailoring), each showing a list of
 * items and a row of action buttons. A list is filled in two steps. The screen first draws from
 * CalteroStorage, then asks the server for the current tab and saves the result back to storage. A
 * storage observer redraws the list whenever storage changes. The selected tab decides the fetch
 * call, the cache query, the footer buttons and the adapter's row type, so all four must agree on
 * the same tab numbers.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optLongSafe
import com.caltero.app.core.OrderDto
import com.caltero.app.core.ProductDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.CustomerOrderCell
import com.caltero.app.ui.cells.SellerProductCell
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.cells.TailorWorkOrderCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.auth.PhoneLoginScreen
import com.caltero.app.ui.screens.home.CreatePostOrStoryScreen

/**
 * Unified workspace screen across Orders, Store, and Tailoring roles,
 * switched by HorizontalPillTabs.
 */
class WorkspaceScreen : BaseFragment() {
    /**
     * Swipe-back is turned off, so this screen can only be left by normal navigation.
     */
    init { isSwipeBackEnabled = false }
    private var headerBar: AtomicHeaderBar? = null
    /**
     * Besides the existing note, this value doubles as the adapter's view type, so the adapter's
     * row types use the same numbers.
     */
    private var selectedMainTab = 0 // 0 = Orders, 1 = Store, 2 = Tailoring
    /**
     * Holds "all", "in_progress" or "completed" and is passed straight to getOrdersByRole. It
     * survives main-tab switches and is ignored on the Store tab.
     */
    private var selectedStatusFilter = "all"

    private lateinit var statusBar: HorizontalPillTabs
    private lateinit var kpiBannerCell: SettingTextCell
    private lateinit var footerActionsRow: LinearLayout
    private lateinit var recycler: RecyclerView
    private lateinit var emptyTv: TextView

    /**
     * Rebuilt from scratch by reloadFromCacheOnly. The adapter reads the orders list on tabs 0 and
     * 2 and the products list on tab 1.
     */
    private val displayedOrders = mutableListOf<OrderDto>()
    private val displayedProducts = mutableListOf<ProductDto>()

    /**
     * Kept as one lambda instance so the exact reference added in createView can be removed in
     * onFragmentDestroy.
     */
    private val storageObserver: () -> Unit = { reloadFromCacheOnly() }

    override fun createView(context: Context): View {
        val rootLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.colorBg); layoutDirection = View.LAYOUT_DIRECTION_RTL }

        // Signed-out users get an empty action label. The last lambda opens the quick-actions
        // sheet.
        headerBar = AtomicHeaderBar(context, "میزکار نژوا", "سفارش‌ها، فروشگاه، مناقصات و کارگاه", if (ApiClient.isAuthenticated()) "+ جدید" else "", {}, {
            showQuickMenu(context)
        })
        rootLayout.addView(headerBar)

        // When the user is signed out, the method returns early and the lateinit views are never
        // assigned. onResume checks that those views were assigned before calling updateTabChrome,
        // so it does not read them.
        if (!ApiClient.isAuthenticated()) {
            val loggedOutCont = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER; setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(60f), AndroidUtilities.dp(24f), AndroidUtilities.dp(24f)) }
            loggedOutCont.addView(TextView(context).apply { text = "برای مدیریت سفارش‌های دوخت، فروشگاه و دریافت کار خیاطی وارد حساب نژوا شوید."; typeface = AndroidUtilities.fontMedium; textSize = 14.5f; setTextColor(Theme.colorTextSecondary); gravity = Gravity.CENTER; setPadding(0, 0, 0, AndroidUtilities.dp(20f)) })
            loggedOutCont.addView(PillActionButton(context, "ورود با شماره موبایل", PillActionButton.Style.GRADIENT) { presentFragment(PhoneLoginScreen()) }, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))
            rootLayout.addView(loggedOutCont, LinearLayout.LayoutParams(-1, 0, 1.0f))
            return rootLayout
        }

        // Main category tabs
        val tabLabels = listOf("سفارشات من", "فروشگاه من", "خیاطی من")
        // Order matters here. The chrome for the new tab is set first, then the cached rows are
        // shown at once, then the server refresh begins.
        val segControl = HorizontalPillTabs(context, tabLabels) { pos ->
            selectedMainTab = pos
            updateTabChrome(context)
            reloadFromCacheOnly()
            fetchTabFromServer()
        }
        rootLayout.addView(segControl)

        // Secondary tabs (filter pills) for Orders and Tailoring
        statusBar = HorizontalPillTabs(context, listOf("همه", "در جریان", "تکمیل‌شده")) { pos ->
            selectedStatusFilter = when (pos) { 1 -> "in_progress"; 2 -> "completed"; else -> "all" }
            reloadFromCacheOnly()
        }
        rootLayout.addView(statusBar)

        // Starts hidden. updateTabChrome shows it only on the Tailoring tab, and the tailor
        // dashboard fetch fills its text.
        kpiBannerCell = SettingTextCell(context).apply { visibility = View.GONE }
        rootLayout.addView(kpiBannerCell)

        footerActionsRow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(6f), AndroidUtilities.dp(14f), AndroidUtilities.dp(6f)) }
        rootLayout.addView(footerActionsRow)

        val refreshLayout = FrameLayout(context)
        // The bottom padding is the navigation bar height plus 92dp, and clipToPadding is false.
        // Together they let the last rows scroll up past that inset instead of being cut off at
        // it.
        recycler = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); setPadding(0, AndroidUtilities.dp(4f), 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(92f)); clipToPadding = false; adapter = WorkspaceAdapter() }
        refreshLayout.addView(recycler, FrameLayout.LayoutParams(-1, -1))

        // Sits over the recycler in the same FrameLayout. reloadFromCacheOnly toggles it whenever
        // the current list is empty.
        emptyTv = TextView(context).apply { text = "موردی برای نمایش وجود ندارد."; typeface = AndroidUtilities.fontRegular; textSize = 14f; setTextColor(Theme.colorTextMuted); gravity = Gravity.CENTER; visibility = View.GONE }
        refreshLayout.addView(emptyTv, FrameLayout.LayoutParams(-1, -1))
        rootLayout.addView(refreshLayout, LinearLayout.LayoutParams(-1, 0, 1.0f))

        // The observer is registered only after every lateinit view is assigned, so
        // reloadFromCacheOnly never runs before the views exist.
        CalteroStorage.addObserver(storageObserver)
        updateTabChrome(context)
        reloadFromCacheOnly()
        fetchTabFromServer()
        return rootLayout
    }

    override fun onResume() {
        super.onResume()
        // Re-runs on every resume so the footer (for example the cart count) and the list reflect
        // changes made on screens opened from here. It is skipped when signed out or when
        // createView took the signed-out path.
        if (ApiClient.isAuthenticated() && ::statusBar.isInitialized) {
            // Without a built view there is no context for the new buttons, so nothing is
            // refreshed.
            val context = fragmentView?.context ?: return
            updateTabChrome(context)
            fetchTabFromServer()
        }
    }

    /**
     * Sets the visibility of the filter pills and the KPI banner, then rebuilds the footer buttons
     * for the selected tab. The filters are hidden on Store and the banner shows only on
     * Tailoring.
     */
    private fun updateTabChrome(context: Context) {
        statusBar.visibility = if (selectedMainTab == 1) View.GONE else View.VISIBLE
        kpiBannerCell.visibility = if (selectedMainTab == 2) View.VISIBLE else View.GONE

        // Clearing the row first keeps buttons from piling up, since this runs on every tab switch
        // and every resume.
        footerActionsRow.removeAllViews()
        when (selectedMainTab) {
            0 -> { // Orders tab
                val cartItemsCount = CalteroStorage.getCartTotalCount()
                // A count of 3 becomes the label with "(3)" appended after passing through
                // toPersianDigits. A count of 0 or less shows the plain label.
                val cartLabel = if (cartItemsCount > 0) "سبد خرید (${AndroidUtilities.toPersianDigits(cartItemsCount.toString())})" else "سبد خرید"
                footerActionsRow.addView(PillActionButton(context, cartLabel, PillActionButton.Style.SURFACE) {
                    presentFragment(ShoppingCartScreen())
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f).apply { leftMargin = AndroidUtilities.dp(4f) })
                footerActionsRow.addView(PillActionButton(context, "سفارش فروشگاهی", PillActionButton.Style.SURFACE) {
                    presentFragment(StoreOrdersScreen(false))
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f).apply { leftMargin = AndroidUtilities.dp(4f) })
                footerActionsRow.addView(PillActionButton(context, "مناقصات (RFx)", PillActionButton.Style.ACCENT) {
                    presentFragment(TailoringRequestsHubScreen(1))
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f))
            }
            1 -> { // Store tab
                footerActionsRow.addView(PillActionButton(context, "+ محصول جدید", PillActionButton.Style.ACCENT) {
                    presentFragment(AddStoreProductScreen())
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f).apply { leftMargin = AndroidUtilities.dp(4f) })
                footerActionsRow.addView(PillActionButton(context, "سفارش‌های فروشگاه", PillActionButton.Style.SURFACE) {
                    presentFragment(StoreOrdersScreen(true))
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f).apply { leftMargin = AndroidUtilities.dp(4f) })
                footerActionsRow.addView(PillActionButton(context, "گزارش مالی", PillActionButton.Style.SURFACE) {
                    presentFragment(SellerFinancialReportScreen())
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f))
            }
            2 -> { // Tailoring tab
                footerActionsRow.addView(PillActionButton(context, "فرصت‌های آزاد", PillActionButton.Style.ACCENT) {
                    presentFragment(OpenRequisitionsScreen(false))
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f).apply { leftMargin = AndroidUtilities.dp(4f) })
                footerActionsRow.addView(PillActionButton(context, "مناقصات و توافق‌ها", PillActionButton.Style.SURFACE) {
                    presentFragment(TailoringRequestsHubScreen(0))
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f).apply { leftMargin = AndroidUtilities.dp(4f) })
                footerActionsRow.addView(PillActionButton(context, "+ نمونه کار", PillActionButton.Style.SURFACE) {
                    presentFragment(CreatePostOrStoryScreen("post"))
                }, LinearLayout.LayoutParams(0, AndroidUtilities.dp(40f), 1f))
            }
        }
    }

    /**
     * Fetches only the selected tab. A failed result, or a response with no "results" array,
     * changes nothing, and the cached rows stay on screen.
     */
    fun fetchTabFromServer() {
        when (selectedMainTab) {
            0 -> { // Orders
                // This branch saves to storage but does not call reloadFromCacheOnly itself. The
                // visible list updates only through storageObserver or a later reload.
                ApiClient.fetchWorkbench("orders") { res ->
                    res.getOrNull()?.optJSONArray("results")?.let { arr ->
                        val parsed = mutableListOf<OrderDto>()
                        for (i in 0 until arr.length()) {
                            // The role is overwritten with "customer" so the rows match the
                            // getOrdersByRole("customer", ...) query used for tab 0.
                            parsed.add(ApiClient.parseOrderDto(arr.getJSONObject(i), ApiClient.currentUsername).copy(role = "customer"))
                        }
                        CalteroStorage.saveOrders(parsed, false)
                    }
                }
            }
            1 -> { // Store
                ApiClient.fetchStoreProducts(true) { res ->
                    res.getOrNull()?.optJSONArray("results")?.let { arr ->
                        val parsed = mutableListOf<ProductDto>()
                        for (i in 0 until arr.length()) {
                            parsed.add(ApiClient.parseProductDto(arr.getJSONObject(i)))
                        }
                        // The in-memory list is replaced with the latest server result. An empty
                        // server list leaves it empty, so the cache filter below is used again.
                        myStoreProducts.clear()
                        myStoreProducts.addAll(parsed)
                        CalteroStorage.saveProducts(parsed, false)
                        reloadFromCacheOnly()
                    }
                }
            }
            2 -> { // Tailoring
                ApiClient.fetchWorkbench("tailoring") { res ->
                    res.getOrNull()?.optJSONArray("results")?.let { arr ->
                        val parsed = mutableListOf<OrderDto>()
                        for (i in 0 until arr.length()) {
                            // The role is forced to "tailor" so these rows match the tab 2 cache
                            // query.
                            parsed.add(ApiClient.parseOrderDto(arr.getJSONObject(i), ApiClient.currentUsername).copy(role = "tailor"))
                        }
                        CalteroStorage.saveOrders(parsed, false)
                    }
                }
                // Runs alongside the tailoring workbench fetch, and neither waits for the other.
                // If "stats" is missing, the banner keeps its previous text.
                ApiClient.fetchTailorDashboard { res ->
                    res.getOrNull()?.optJSONObject("stats")?.let { stats ->
                        val rev = stats.optLongSafe("revenue", 0L)
                        val escrow = stats.optLongSafe("escrow_held", 0L)
                        val open = stats.optIntSafe("open_requests", 0)
                        kpiBannerCell.bind("آمار کارگاه: درآمد ${AndroidUtilities.formatRialAsToman(rev)}", "امانی فعال: ${AndroidUtilities.formatRialAsToman(escrow)} • ${AndroidUtilities.toPersianDigits(open.toString())} مناقصه باز")
                    }
                }
            }
        }
    }

    /**
     * Holds the last product list from the server for the Store tab and outlives tab switches.
     * reloadFromCacheOnly prefers it over the storage cache.
     */
    private val myStoreProducts = mutableListOf<ProductDto>()

    /**
     * Both lists are cleared and only the current tab's list is refilled, then the whole adapter
     * is refreshed. The views must already be assigned, which the late observer registration
     * guarantees.
     */
    private fun reloadFromCacheOnly() {
        displayedOrders.clear()
        displayedProducts.clear()
        when (selectedMainTab) {
            0 -> displayedOrders.addAll(CalteroStorage.getOrdersByRole("customer", selectedStatusFilter))
            1 -> {
                // Falls back while the server list is empty, for example before the first Store
                // fetch returns. The seller match ignores case, so "Shop" matches "shop".
                val me = myStoreProducts.ifEmpty {
                    CalteroStorage.productsCache.filter { it.sellerUsername.equals(ApiClient.currentUsername, ignoreCase = true) }
                }
                displayedProducts.addAll(me)
            }
            2 -> displayedOrders.addAll(CalteroStorage.getOrdersByRole("tailor", selectedStatusFilter))
        }
        recycler.adapter?.notifyDataSetChanged()
        // The emptiness check reads products on tab 1 and orders on the other tabs, the same
        // choice getItemCount makes.
        emptyTv.visibility = if (if (selectedMainTab == 1) displayedProducts.isEmpty() else displayedOrders.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The positions of the items in the list below must match the indices handled in the selection
     * callback.
     */
    private fun showQuickMenu(context: Context) {
        val items = listOf(
            BottomSheet.SheetItem("ثبت سفارش دوخت جدید", subtitle = "سفارش سفارشی با ضمانت امانی"),
            BottomSheet.SheetItem("ثبت درخواست مناقصه (RFx)", subtitle = "دریافت پیشنهاد از چند استادکار"),
            BottomSheet.SheetItem("افزودن محصول جدید به فروشگاه من"),
            BottomSheet.SheetItem("انتشار پست نمونه کار در فید"),
            BottomSheet.SheetItem("گزارش مالی فروشنده و خیاط"),
            BottomSheet.SheetItem("تنظیمات تخصص‌ها و زمان تحویل کارگاه"),
        )
        BottomSheet(
            context,
            "عملیات سریع میزکار",
            items
        ) { index ->
            when (index) {
                0 -> presentFragment(CreateCustomOrderScreen())
                // The callback re-fetches whichever tab is selected when it fires, not necessarily
                // the tab that opened the form.
                1 -> presentFragment(CreateTailoringRequestScreen { fetchTabFromServer() })
                2 -> presentFragment(AddStoreProductScreen())
                3 -> presentFragment(CreatePostOrStoryScreen("post"))
                4 -> presentFragment(SellerFinancialReportScreen())
                5 -> presentFragment(TailorSpecialtiesScreen())
            }
        }.show()
    }

    private inner class WorkspaceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Every row shares one view type per tab. After a tab switch, notifyDataSetChanged makes
         * RecyclerView create holders of the new cell kind.
         */
        override fun getItemViewType(position: Int) = selectedMainTab
        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Tab 1 gets product cells and tab 2 gets tailor cells. Tab 0 and any other value get
            // customer order cells.
            return when (viewType) {
                1 -> ProdVH(SellerProductCell(parent.context))
                2 -> TailorVH(TailorWorkOrderCell(parent.context))
                else -> CustVH(CustomerOrderCell(parent.context))
            }
        }

        /**
         * The row count must come from the same list that onBindViewHolder indexes, or the
         * position would run past its end.
         */
        override fun getItemCount() = if (selectedMainTab == 1) displayedProducts.size else displayedOrders.size
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each click listener captures the item bound at that moment, so a reused cell always
            // opens its current item's id.
            if (holder is CustVH) {
                val order = displayedOrders[position]
                holder.cell.bind(order)
                holder.cell.setOnClickListener { presentFragment(CustomerOrderDetailScreen(order.id)) }
            } else if (holder is ProdVH) {
                val product = displayedProducts[position]
                holder.cell.bind(product)
                holder.cell.setOnClickListener { presentFragment(SellerProductDetailScreen(product.id)) }
            } else if (holder is TailorVH) {
                val order = displayedOrders[position]
                holder.cell.bind(order, false, false)
                holder.cell.setOnClickListener { presentFragment(TailorOrderManageScreen(order.id)) }
            }
        }
        inner class CustVH(val cell: CustomerOrderCell) : RecyclerView.ViewHolder(cell)
        inner class ProdVH(val cell: SellerProductCell) : RecyclerView.ViewHolder(cell)
        inner class TailorVH(val cell: TailorWorkOrderCell) : RecyclerView.ViewHolder(cell)
    }

    /**
     * Unregisters before the base teardown so later storage changes no longer touch this screen's
     * views.
     */
    override fun onFragmentDestroy() { CalteroStorage.removeObserver(storageObserver); super.onFragmentDestroy() }
}
