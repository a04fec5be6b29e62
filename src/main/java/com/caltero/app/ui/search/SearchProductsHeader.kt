package com.caltero.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.caltero.app.models.Product
import kotlin.jvm.internal.Lambda

internal class SearchProductsHeader(private val productsList: MutableState<List<Product>>) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if (changed and 0x51 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(887715768, changed, -1, "com.caltero.app.ui.search.SearchScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:807)")
        }
        SectionHeaderTitle("محصولات فروشگاه", productsList.value.size, composer, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
