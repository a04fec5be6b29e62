package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.ProductDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView
import com.caltero.app.ui.screens.profile.UserAddressesScreen
import org.json.JSONObject

/**
 * Buy-now checkout of one product: a saved delivery address (the first one preselected) and the pay
 * method, as the cart checks out. The new store order replaces this screen; a gateway payment also
 * opens the gateway's page in the browser.
 */
class StoreCheckoutScreen(private val product: ProductDto, private val qty: Int) : BaseFragment() {

    private var selectedAddress: JSONObject? = null
    private lateinit var addressCell: SettingTextCell
    /** Index 0 of the pay-method pills is the wallet, index 1 the gateway. */
    private var payMethod = "wallet"

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, "خرید مستقیم و تسویه فوری", subtitle = product.title, onBack = { finishFragment() }))

        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }

        col.addView(SettingTextCell(context).apply {
            bind("${product.title} (${AndroidUtilities.toPersianDigits(qty.toString())} عدد)", AndroidUtilities.formatRialAsToman(product.price * qty))
        })
        col.addView(SettingTextCell(context).apply { bind("فروشنده", "${product.sellerName} (@${product.sellerUsername})", showDivider = false) })

        col.addView(SectionHeaderView(context, "آدرس تحویل"))
        addressCell = SettingTextCell(context)
        addressCell.bind("انتخاب نشانی ارسال", "برای انتخاب کلیک کنید")
        addressCell.setOnClickListener {
            presentFragment(UserAddressesScreen { addr -> selectAddress(addr) })
        }
        col.addView(addressCell)

        col.addView(SectionHeaderView(context, "روش پرداخت"))
        col.addView(HorizontalPillTabs(context, listOf("پرداخت از کیف‌پول", "درگاه بانکی زرین‌پال")) { index ->
            payMethod = if (index == 0) "wallet" else "gateway"
        })

        col.addView(TextView(context).apply {
            text = "جمع کل قابل پرداخت: ${AndroidUtilities.formatRialAsToman(product.price * qty)}"
            typeface = AndroidUtilities.fontBold
            textSize = 15.5f
            setTextColor(Theme.colorSuccess)
            setPadding(0, AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(14f))
        })

        col.addView(PillActionButton(context, "پرداخت و ثبت سفارش", PillActionButton.Style.GRADIENT, onClick = {
            val addrId = selectedAddress?.let { it.optIntSafe("id", 0) } ?: 0
            if (addrId <= 0) { showToast(context, "لطفاً ابتدا آدرس تحویل را انتخاب کنید"); return@PillActionButton }
            checkout(context, addrId)
        }), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)))

        val scroll = ScrollView(context)
        scroll.addView(col)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        ApiClient.fetchUserAddresses { result ->
            val results = result.getOrNull()?.optJSONArray("results")
            if (selectedAddress == null && results != null && results.length() > 0) selectAddress(results.getJSONObject(0))
        }
        return root
    }

    private fun selectAddress(addr: JSONObject) {
        selectedAddress = addr
        addressCell.bind("نشانی تحویل: ${addr.optStr("city")}", addr.optStr("address"), isAccent = true)
    }

    private fun checkout(context: Context, addressId: Int) {
        ApiClient.storeCheckout(product.id, qty, addressId, payMethod) { result ->
            result.onSuccess { obj ->
                val order = obj.optJSONArray("orders")?.optJSONObject(0)?.let { ApiClient.parseStoreOrderDto(it) }
                order?.let { CalteroStorage.saveStoreOrders(listOf(it)) }
                val payUrl = obj.optStr("payment_url")
                if (payUrl.isNotBlank()) LaunchActivity.openExternalBrowser(payUrl)
                else showToast(context, "خرید با موفقیت ثبت شد!")
                if (order != null) presentFragment(StoreOrderDetailScreen(order), true) else finishFragment()
            }.onFailure { e -> showToast(context, e.message ?: "خطا در ثبت خرید") }
        }
    }
}
