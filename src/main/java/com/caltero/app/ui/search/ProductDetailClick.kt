package com.caltero.app.ui.search

import com.caltero.app.models.Product
import kotlin.jvm.internal.Lambda

internal class ProductDetailClick(private val onNavigateProductDetail: Function1<Int, Unit>, private val pr: Product) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() = navigate()
    fun navigate() {
        onNavigateProductDetail(pr.id)
    }
}
