package com.caltero.app.ui.order

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

// کارت هر محصول در فهرست محصولات میز کار
class ProductItemContent(
    private val items: List<JSONObject>,
    private val onNavigateProductDetail: (Int) -> Unit,
    private val repo: CalteroRepository,
    private val context: Context,
    private val refreshTrigger: MutableIntState,
) {
    @Composable
    context(_: LazyItemScope)
    operator fun invoke(index: Int) {
        val product = items[index]
        val id = product.optInt("id")
        val title = product.optString("title", "")
        val price = product.optLong("price", 0L)
        // Shown price is 92% of the base, rounded: 1000 gives 920, 15 gives 14 (13.8 rounded).
        val discounted = Math.round(price * 0.92)
        // Products without an is_active field count as active.
        val isActive = product.optBoolean("is_active", true)
        // Reads image_url first, then image, and an empty string if neither is present.
        val imageUrl = product.optString("image_url", product.optString("image", ""))
        // Missing stock defaults to 1, not 0.
        val stock = product.optInt("stock", 1)
        ProductWorkbenchCard(
            productId = id,
            title = title,
            baseCoinPrice = price,
            discountedCoinPrice = discounted,
            stock = stock,
            isActive = isActive,
            imageUrl = imageUrl,
            onDetailClick = remember(onNavigateProductDetail, id) { ProductDetailAction(onNavigateProductDetail, id) },
            onOrderClick = ProductOrderAction(repo, id, isActive, context, refreshTrigger)
        )
    }
}
