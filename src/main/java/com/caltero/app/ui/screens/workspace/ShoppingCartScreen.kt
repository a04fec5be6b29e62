/*
 * Shows the locally cached shopping cart and lets the user change item quantities, choose a
 * delivery address and a payment method, and submit the order. createView builds the layout,
 * starts loading saved addresses in the background, and calls renderCart. renderCart rebuilds the
 * item rows and the total from CalteroStorage each time the cart changes. The checkout button
 * reads selectedAddress and payMethod when it is tapped and, on success, clears the cart. It then
 * either opens the returned payment URL in a browser or moves to the order list.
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
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView
import com.caltero.app.ui.screens.profile.UserAddressesScreen
import org.json.JSONObject

class ShoppingCartScreen : BaseFragment() {

    private lateinit var itemsContainer: LinearLayout
    private lateinit var summaryTv: TextView
    /**
     * Set by the address picker callback or by the first result of fetchUserAddresses. Checkout
     * reads its "id" from here and refuses to proceed while it is null or has no positive id.
     */
    var selectedAddress: JSONObject? = null
    private lateinit var addressCell: SettingTextCell
    /**
     * Holds either "wallet" or "gateway" and is changed only by the pill tabs below. The checkout
     * request sends it unchanged.
     */
    private var payMethod = "wallet"

    override fun createView(context: Context): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.colorBg)
        layout.layoutDirection = android.view.View.LAYOUT_DIRECTION_RTL

        // The header action empties the stored cart and then re-renders, so the rows and the total
        // drop to the empty state at once.
        layout.addView(AtomicHeaderBar(
            context,
            title = "سبد خرید من",
            subtitle = "تسویه امن فروشگاهی با ضمانت تحویل",
            leftActionText = "تخلیه",
            onBackClick = { finishFragment() },
            onAction = { CalteroStorage.clearCart(); renderCart(context) }
        ))

        val scroll = ScrollView(context)
        val contentCol = LinearLayout(context)
        contentCol.orientation = LinearLayout.VERTICAL
        contentCol.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))

        // renderCart empties and refills this container. It must exist before renderCart runs at
        // the end of createView.
        itemsContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        contentCol.addView(itemsContainer)

        contentCol.addView(SectionHeaderView(context, "آدرس تحویل"))
        addressCell = SettingTextCell(context)
        addressCell.bind("انتخاب نشانی ارسال", "برای انتخاب کلیک کنید")
        addressCell.setOnClickListener {
            presentFragment(UserAddressesScreen { addr ->
                selectedAddress = addr
                val city = addr.optStr("city")
                val address = addr.optStr("address")
                addressCell.bind("نشانی تحویل: $city", address, false, false, false, true, false)
            })
        }
        contentCol.addView(addressCell)

        contentCol.addView(SectionHeaderView(context, "روش پرداخت"))
        // Tab index 0 maps to "wallet" and any other index maps to "gateway".
        val pill = HorizontalPillTabs(context, listOf("پرداخت از کیف‌پول", "درگاه بانکی زرین‌پال"), { index ->
            payMethod = if (index == 0) "wallet" else "gateway"
        })
        contentCol.addView(pill)

        summaryTv = TextView(context)
        summaryTv.typeface = AndroidUtilities.fontBold
        summaryTv.textSize = 15.5f
        summaryTv.setTextColor(Theme.colorSuccess)
        summaryTv.setPadding(0, AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(14f))
        contentCol.addView(summaryTv)

        val checkoutBtn = PillActionButton(context, "پرداخت و ثبت نهایی سفارش فروشگاه", PillActionButton.Style.GRADIENT, false, false) {
            // The cart is read when the button is tapped, not when the screen is built, so edits
            // made through the bottom sheet are included.
            val cart = CalteroStorage.cartCache
            if (cart.isEmpty()) { showToast(context, "سبد خرید شما خالی است"); return@PillActionButton }
            // A null address or a missing id both become 0 through the default, and the next check
            // rejects that.
            val addrId = selectedAddress?.let { it.optIntSafe("id", 0) } ?: 0
            if (addrId <= 0) { showToast(context, "لطفاً ابتدا آدرس تحویل را انتخاب کنید"); return@PillActionButton }
            
            // Each cart row becomes one (product id, quantity) pair; a cart with two products
            // sends two pairs.
            val items = cart.map { Pair(it.product.id, it.quantity) }
            ApiClient.storeCheckoutItems(items, addrId, payMethod) { result ->
                result.onSuccess { obj ->
                    CalteroStorage.clearCart()
                    val payUrl = obj.optStr("payment_url")
                    // A non-blank payment_url means payment still has to be completed in the
                    // browser. Otherwise the purchase is already recorded and the screen moves to
                    // the buyer's orders.
                    if (payUrl.isNotBlank()) {
                        LaunchActivity.openExternalBrowser(payUrl)
                    } else {
                        showToast(context, "خرید با موفقیت ثبت شد!")
                        presentFragment(StoreOrdersScreen(asSeller = false), true)
                    }
                }.onFailure { e ->
                    showToast(context, e.message ?: "خطا در تسویه سبد خرید")
                }
            }
        }
        contentCol.addView(checkoutBtn, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)))

        scroll.addView(contentCol)
        layout.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // Preselects the first saved address. If the request fails or returns no results, the cell
        // keeps its selection prompt.
        ApiClient.fetchUserAddresses { result ->
            val obj = result.getOrNull()
            val results = obj?.optJSONArray("results")
            if (results != null && results.length() > 0) {
                selectedAddress = results.getJSONObject(0)
                val city = selectedAddress?.let { it.optStr("city") } ?: ""
                val address = selectedAddress?.let { it.optStr("address") } ?: ""
                addressCell.bind("نشانی تحویل: $city", address, false, false, false, true, false)
            }
        }

        renderCart(context)
        return layout
    }

    /**
     * Called on creation, after the header clears the cart, and after every bottom sheet action.
     * Each call discards all rows and builds them again.
     */
    private fun renderCart(context: Context) {
        itemsContainer.removeAllViews()
        val cart = CalteroStorage.cartCache
        if (cart.isEmpty()) {
            val empty = TextView(context)
            empty.text = "سبد خرید شما خالی است."
            empty.typeface = AndroidUtilities.fontRegular
            empty.textSize = 14f
            empty.setTextColor(Theme.colorTextMuted)
            empty.gravity = Gravity.CENTER
            empty.setPadding(0, AndroidUtilities.dp(32f), 0, AndroidUtilities.dp(24f))
            itemsContainer.addView(empty)
            // The empty case writes a zero total directly instead of asking storage for it.
            summaryTv.text = "جمع کل: ۰ تومان"
            return
        }

        for (item in cart) {
            val cell = SettingTextCell(context)
            // The quantity is shown in Persian digits, and the line total is formatted from rials
            // as toman.
            cell.bind("${item.product.title} (${AndroidUtilities.toPersianDigits(item.quantity.toString())} عدد)", AndroidUtilities.formatRialAsToman(item.lineTotalRial))
            cell.setOnClickListener {
                val sheet = BottomSheet(context, item.product.title, listOf(
                    BottomSheet.SheetItem("افزایش تعداد (+۱)", "", true),
                    BottomSheet.SheetItem("کاهش تعداد (-۱)"),
                    BottomSheet.SheetItem("حذف از سبد خرید", isDestructive = true)
                ), { idx ->
                    when (idx) {
                        // The new quantity is based on the item captured when this row was built.
                        // Because renderCart rebuilds the rows after each action, the next tap
                        // sees the updated quantity. The remove option passes quantity 0.
                        0 -> CalteroStorage.updateCartQuantity(item.product.id, item.quantity + 1)
                        1 -> CalteroStorage.updateCartQuantity(item.product.id, item.quantity - 1)
                        2 -> CalteroStorage.updateCartQuantity(item.product.id, 0)
                    }
                    renderCart(context)
                })
                sheet.show()
            }
            itemsContainer.addView(cell)
        }
        // The total comes from storage rather than from summing lineTotalRial here.
        summaryTv.text = "جمع کل قابل پرداخت: ${AndroidUtilities.formatRialAsToman(CalteroStorage.getCartTotalRial())}"
    }
}
