/*
 * Builds a right-to-left form that edits only the price and stock of one stored product. The
 * product is looked up once from CalteroStorage when the view is created. Its price is shown after
 * rialToToman and its stock as a plain number. On save, both fields are parsed and the price is
 * converted back with tomanToRial. They are sent through ApiClient.saveProductMultipart with the
 * product's existing title, description and category, and the returned product replaces the cached
 * one before the screen closes.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ProductDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class EditProductPriceStockScreen(private val productId: Int) : BaseFragment() {
    override fun createView(context: Context): View {
        // Read once per view creation and may be null. In that case the boxes show defaults and
        // the save button does nothing.
        val product = CalteroStorage.getProductById(productId)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context, title = "ویرایش قیمت و موجودی", onBackClick = { finishFragment() }))

        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        // With no product, the price box shows the conversion of 0 and the stock box shows 1.
        val priceTomanText = AndroidUtilities.rialToToman(product?.price ?: 0L).toString()
        val priceBox = AtomicInputBox(context, "قیمت فروش (به تومان)", priceTomanText, isNumeric = true)
        val stockBox = AtomicInputBox(context, "موجودی انبار (عدد)", (product?.stock ?: 1).toString(), isNumeric = true)
        form.addView(priceBox, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = AndroidUtilities.dp(12f) })
        form.addView(stockBox, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = AndroidUtilities.dp(18f) })

        form.addView(
            PillActionButton(context, "ذخیره قیمت و موجودی", PillActionButton.Style.GRADIENT, onClick = {
                if (product != null) {
                    // Each field's text passes through AndroidUtilities.normalizePhone before
                    // parsing. Text that still fails to parse, such as an empty box, becomes 0
                    // rather than blocking the save.
                    val tomans = AndroidUtilities.normalizePhone(priceBox.editText.text.toString()).toLongOrNull() ?: 0L
                    val newStockVal = AndroidUtilities.normalizePhone(stockBox.editText.text.toString()).toIntOrNull() ?: 0
                    // A parsed negative stock is clamped to 0 by coerceAtLeast, while the price
                    // has no lower bound here. Title, description and category come from the
                    // cached product, so they are resent unchanged.
                    ApiClient.saveProductMultipart(productId, product.title, product.description, AndroidUtilities.tomanToRial(tomans), newStockVal.coerceAtLeast(0), product.category) { res ->
                        res.exceptionOrNull()?.let { showToast(context, it.message ?: "خطا در ویرایش") }
                            ?: run {
                                // The success branch takes the result value as the saved product
                                // and writes it into CalteroStorage, so later reads of this id see
                                // the new price and stock.
                                val updatedProduct = res.getOrNull() as ProductDto
                                CalteroStorage.updateProduct(updatedProduct)
                                showToast(context, "قیمت و موجودی بروزرسانی شد")
                                finishFragment()
                            }
                    }
                }
            }),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f))
        )

        root.addView(form)
        return root
    }
}
