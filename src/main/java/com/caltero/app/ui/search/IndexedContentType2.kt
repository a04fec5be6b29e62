package com.caltero.app.ui.search

import kotlin.jvm.internal.Lambda

class IndexedContentType2(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(it: Int) = contentType(items[it])
}
