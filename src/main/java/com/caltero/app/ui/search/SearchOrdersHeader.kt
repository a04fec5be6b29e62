package com.caltero.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

internal class SearchOrdersHeader(private val openOrdersList: MutableState<List<OpenOrderSearchResult>>) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if (changed and 0x51 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-505217641, changed, -1, "com.caltero.app.ui.search.SearchScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:880)")
        }
        SectionHeaderTitle("سفارش\u200cهای آزاد سوزن\u200cدوزی", openOrdersList.value.size, composer, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
