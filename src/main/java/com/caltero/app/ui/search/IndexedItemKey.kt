package com.caltero.app.ui.search

import kotlin.jvm.internal.Lambda

class IndexedItemKey(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(it: Int) = key(items[it])
}
